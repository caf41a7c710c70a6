package com.valvirex.openapi.business;

/**
 *
 * this class just like a observer which will observe if the
 * device just been register to the push mobile platform(not us)
 *
 */
class PushNotificationKeeper {

    /**
     * Volatile is required for the double-checked locking in getInstance, so other threads never
     * see a half-built instance.
     */
    private static volatile PushNotificationKeeper instance;

    protected PushNotificationCallback callback;

    private PushNotificationKeeper() {
    }

    public static PushNotificationKeeper getInstance() {
        if (instance == null) {
            synchronized (PushNotificationKeeper.class) {
                if (instance == null) {
                    instance = new PushNotificationKeeper();
                }
            }
        }
        return instance;
    }

    /**
     * Holds a single callback. A new registration replaces the old one, and null disables
     * delivery.
     */
    public void registerCallback(PushNotificationCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing without a callback, and a registration seen earlier is not replayed later.
     */
    public void handleRegisterSuccess(String regId) {
        if (callback != null) {
            callback.registerSuccess(regId);
        }
    }

}
