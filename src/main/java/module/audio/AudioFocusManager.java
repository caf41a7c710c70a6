/*
 * Takes and gives back transient audio focus for voice calls through the platform AudioManager and
 * passes focus changes on to one app listener. One instance is created lazily from the first
 * Context given and kept afterwards; later contexts are ignored. The mIsFocused flag makes
 * repeated requests or releases no-ops, so requestFocus and releaseFocus work as a pair.
 */
package module.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.log.LogWriter;
import android.media.AudioManager;

public class AudioFocusManager {
	private static AudioFocusManager mInstance = null;
	private AudioFocusChangeListener mAudioFocusChangesListener = null;
	private ComponentName headsetButtonReceiver = null;
	private AudioManager mAudioManager = null;
	private boolean mIsFocused = false;

	public interface AudioFocusChangeListener {
		public void onAudioFocusStateChanged(int state);
	}
	
	private AudioManager.OnAudioFocusChangeListener focusChangedListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// The raw AudioManager focus code is forwarded unchanged; with no listener set, the
			// change is only logged.
			LogWriter.info("audio focus changed to " + focusChange);
			if (mAudioFocusChangesListener != null) {
				mAudioFocusChangesListener.onAudioFocusStateChanged(focusChange);
			}
		}
	};

	private AudioFocusManager(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		headsetButtonReceiver = new ComponentName(context.getPackageName(), BroadcastReceiver.class.getName());
	}

	public static AudioFocusManager getInstance(Context context) {
		if (AudioFocusManager.mInstance == null) {
			AudioFocusManager.mInstance = new AudioFocusManager(context);
		}

		return AudioFocusManager.mInstance;
	}

	public void setAudioFocusChangeListener(AudioFocusChangeListener listener) {
		mAudioFocusChangesListener = listener;
	}

	public void requestFocus() {
		LogWriter.info("request focus, isFocused = " + mIsFocused);
		if (!mIsFocused) {
			mAudioManager.registerMediaButtonEventReceiver(this.headsetButtonReceiver);
			mAudioManager.requestAudioFocus(focusChangedListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			// Set whatever requestAudioFocus returns, so it records that a request was made rather
			// than that focus was granted.
			mIsFocused = true;
		}
	}

	public void releaseFocus() {
		LogWriter.info("release focus, isFocused = " + mIsFocused);
		if (mIsFocused) {
			mAudioManager.unregisterMediaButtonEventReceiver(headsetButtonReceiver);
			// Abandoning with the same listener object used in the request lets the platform match
			// the two.
			mAudioManager.abandonAudioFocus(focusChangedListener);
			mIsFocused = false;
		}
	}
}
