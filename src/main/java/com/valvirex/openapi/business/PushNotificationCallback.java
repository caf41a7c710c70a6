package com.valvirex.openapi.business;

/**
 * Told by PushNotificationKeeper when the device has registered with the mobile push platform.
 */
public interface PushNotificationCallback {
    void registerSuccess(String regId);
}
