/*
 * Turns the system's call-state changes into two callbacks: ringing and off-hook both report
 * onPhoneCallStart, and idle reports onPhoneCallStop. initSysCallListener registers the listener
 * with TelephonyManager and unInitSysCallListener unregisters it, so each registration needs a
 * matching unregistration.
 */
package com.valvirex.openapi.activity.call;

import android.content.Context;
import android.log.LogWriter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Use system phone state listener to listener current state of the phone.
 */
public class PhoneStateManager {
	
	private PhoneStateCallback callback;
	
	public PhoneStateManager(PhoneStateCallback phoneStateCallback) {
		this.callback = phoneStateCallback;
	}

	public interface PhoneStateCallback {

		public void onPhoneCallStart();

		public void onPhoneCallStop();
	}

	/**
	 * Holds one listener instance so that registering and unregistering refer to the same object.
	 * The phone number is ignored.
	 */
	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public final void onCallStateChanged(final int state, final String phoneNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				LogWriter.info("phone state changed: idle");
				// Idle is reported again whenever the state returns to it, including when it is
				// delivered on registration.
				PhoneStateManager.this.callback.onPhoneCallStop();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				LogWriter.info("phone state changed: ringing");
				PhoneStateManager.this.callback.onPhoneCallStart();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogWriter.info("phone state changed: offhook");
				PhoneStateManager.this.callback.onPhoneCallStart();
				break;
			default:
				break;
			}
		}
	};

	public void initSysCallListener(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void unInitSysCallListener(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops all callbacks to this listener.
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
	}
}
