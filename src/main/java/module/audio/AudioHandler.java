/*
 * Runs the call's microphone capture and speaker playback, and keeps routing and mute state in
 * step with headset and audio-focus events. Stream events arrive from AudioModule's handler. A
 * requested stream restarts capture with preference-based settings, and a received stream sets the
 * audio mode, attaches the listeners, takes focus and restarts playback. Headset and focus
 * callbacks reroute sound through resumeAudioState. Mute toggles and headset changes are reported
 * to the call module as audio-event messages through the container. The mute flags and focus-loss
 * flags are shared between the user-facing toggles and the focus callback.
 */
package module.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;

import api.Msg;
import api.preferences.DebuggingPreferences;

import java.util.logging.Logger;

import module.base.IModuleContainer;
import module.base.ModuleTag;

/**
 * Ties capture and playback to headset and audio-focus events. It registers itself as the listener
 * for both managers in the constructor and again for each received stream, and close() clears them.
 */
@SuppressLint("NewApi")
public class AudioHandler implements
        HeadsetManager.HeadsetChangeListener, AudioFocusManager.AudioFocusChangeListener {
    /**
     * Broadcast action that AudioModule listens for; receiving it makes the module report audio as
     * disabled to the business module.
     */
    public static final String CALL_AUDIO = "com.dragoon.android.broadcast.audio";
    private static final Logger LOGGER = Logger.getLogger(AudioHandler.class.getName());

    /**
     * User-facing mute state for capture and playback; the switch methods flip these and push the
     * new value to AudioCapture or AudioPlay.
     */
    private boolean mMuteInput = false;
    private boolean mMuteOutput = false;
    /**
     * Speaker mute state saved at the first focus loss, so regaining focus leaves a mute the user
     * had already chosen in place.
     */
    private boolean mAudioMuteBeforeFocusLoss = false;
    /**
     * True from a focus loss, or a removed stream, until the next gain or received stream; it
     * keeps repeated loss events from overwriting the saved mute state.
     */
    private boolean mFocusLoss = false;

    private Context mContext;
    private IModuleContainer mContainer;
    private AudioCapture mCapture;
    private AudioPlay mPlayer;

    private HeadsetManager mHeadsetManager;
    private AudioManager mAudioManager;
    private AudioFocusManager mAudioFocusManager;
    private DebuggingPreferences mPref;

    public AudioHandler(Context ctx, IModuleContainer container) {
        mContext = ctx;
        mContainer = container;
        //create AudioCapture & AudioPlay
        mCapture  = new AudioCapture(mContext);
        mPlayer = new AudioPlay();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mPref = new DebuggingPreferences(mContext);

        LOGGER.info("AudioHandler Constructor: manufacture = " + Build.MANUFACTURER +
            ", model = " + Build.MODEL +
            ", version = " + Build.VERSION.RELEASE);
	
		//create  HeadsetManager and AudioFocusManager
		mHeadsetManager = HeadsetManager.getInstance(ctx);
        // Listeners are attached here and again in handleAudioStreamReceived, because close()
        // detaches them.
        mHeadsetManager.setBluetoothChangeListener(this);
        mAudioFocusManager = AudioFocusManager.getInstance(ctx);
        mAudioFocusManager.setAudioFocusChangeListener(this);
    }

	
    /**
     * Resets the mode, stops both streams, gives up audio focus, turns SCO off and detaches the
     * listeners, so later headset or focus events no longer reach this handler until the next
     * received stream attaches them again.
     */
    public void close() {
        LOGGER.info("AudioHandler close");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);

        mCapture.stopCapture();
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
        mAudioFocusManager.releaseFocus();

        mHeadsetManager.setBluetoothOn(false);
        mHeadsetManager.unregister();
        mHeadsetManager.setBluetoothChangeListener(null);
        mAudioFocusManager.setAudioFocusChangeListener(null);
    }

    public void handleAudioStreamRequested(String sourceId){
        LOGGER.info("AudioHandler handleAudioStreamRequested sourceId=" + sourceId);
        // Stopping first lets a repeated request restart capture with the current preferences; the
        // third argument is the inverse of the AEC preference.
        mCapture.stopCapture();
        mCapture.initRecorder(mPref.getCapAudioSource(),
                mPref.getCapSampleRate(),
                !mPref.isEnableAEC());
        mCapture.startCapture(sourceId);
    }

    public void handleAudioStreamReleased(String sourceId){
        LOGGER.info("AudioHandler handleAudioStreamReleased sourceId = " + sourceId);
        mCapture.stopCapture();
    }

    public void handleAudioStreamReceived(String sourceId){
    	// Applies the configured mode, then registers for headset events, which close()
    	// unregisters.
    	mAudioManager.setMode(mPref.getAudioMode());
		mHeadsetManager.setBluetoothChangeListener(this);
		mHeadsetManager.register();
		
        LOGGER.info("AudioHandler handleAudioStreamReceived sourceId = " + sourceId);
        if (mAudioFocusManager != null) {
            mAudioFocusManager.setAudioFocusChangeListener(this);
            mAudioFocusManager.requestFocus();
            // Clearing the flag lets the next focus loss save the current speaker mute state
            // afresh.
            mFocusLoss = false;
        }
        if (mPlayer != null) {
            // The previous playback is stopped before re-initialising, so one player serves each
            // new stream.
            mPlayer.stopPlay();
        }
        mPlayer.initPlay(mPref.getPlayStreamType(),
                mPref.getPlaySampleRate());
        mPlayer.startPlay(sourceId);
    }

    public void handleAudioStreamRemoved(String sourceId){
        LOGGER.info("AudioHandler handleAudioStreamRemoved sourceId = " + sourceId);
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
        if (mAudioFocusManager != null) {
            mAudioFocusManager.releaseFocus();
            // With the flag set, focus-loss callbacks after removal neither resave nor change the
            // mute state.
            mFocusLoss = true;
        }
        // The next stream starts with speaker mute off as far as this handler tracks it.
        mMuteOutput = false;
    }

    public boolean switchMicMute(){
        mMuteInput = !mMuteInput;
        mCapture.setMute(mMuteInput);
        String stateStr = "microphone " +(mMuteInput ? "mute" : "unmute");

        // Reports the new state to the call module as text, e.g. "microphone mute" right after
        // muting.
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_SET_AUDIO_EVENT;
        msg.getData().putString("audioEvent", stateStr);
        mContainer.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, msg);

        return mMuteInput;
    }

	public boolean isMuteInput() {
        return mMuteInput;
    }

    public boolean switchSpeakerMute(){
        mMuteOutput = !mMuteOutput;

        if (mPlayer != null) {
            mPlayer.setMute(mMuteOutput);
        }

        // Same event format as the microphone toggle, e.g. "speaker unmute".
        String stateStr = "speaker " +(mMuteOutput ? "mute" : "unmute");
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_SET_AUDIO_EVENT;
        msg.getData().putString("audioEvent", stateStr);
        mContainer.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, msg);

        return mMuteOutput;
    }

    public void setSpeakerMute(Boolean mute) {
        // Toggles only on a real change, so an event message goes out only then; a null mute
        // throws NullPointerException when unboxed.
        if (mute != mMuteOutput) {
            switchSpeakerMute();
        }
    }

    public void switchSpeakerOnMode(Boolean flag) {
        mAudioManager.setSpeakerphoneOn(flag);
    }

	public boolean isMuteOutput() {
	    return mMuteOutput;
	}

    /**
     * Called from the headset callback, the focus callback and AudioModule; the lock keeps one
     * call's mode and route steps from interleaving with another's.
     */
    public synchronized void resumeAudioState() {
        LOGGER.info("resumeAudioState: bluetooth: "
            + mHeadsetManager.isBTHeadsetConnected()
            + ", a2dp: " + mHeadsetManager.isBTA2DPConnected()
            + ", wired headset: " + mHeadsetManager.isWiredHeadsetConnected());

        LOGGER.info("resumeAudioState: before setMode, mode: "
            + mAudioManager.getMode());

        // Route to bluetooth SCO when a bluetooth headset is connected, otherwise to the wired headset or speaker
        if (mHeadsetManager.isBTHeadsetConnected()) {
            // Bluetooth branch: normal mode, SCO on, speakerphone off; the configured mode is not
            // applied here.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            LOGGER.info("resumeAudioState: before setBluetoothOn, bluetoothScoOn: "
                + mAudioManager.isBluetoothScoOn());
            mHeadsetManager.setBluetoothOn(true);
            LOGGER.info("resumeAudioState: before setSpeakerphoneOn, speakerOn: "
                + mAudioManager.isSpeakerphoneOn());
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            mHeadsetManager.setBluetoothOn(false);
            LOGGER.info("resumeAudioState: before setSpeakerphoneOn, speakerOn: "
                + mAudioManager.isSpeakerphoneOn());
            // Without bluetooth, a wired headset keeps the speakerphone off, otherwise sound goes
            // to the speaker; the configured mode is applied afterwards.
            if (mHeadsetManager.isWiredHeadsetConnected()) {
                mAudioManager.setSpeakerphoneOn(false);
            } else {
                mAudioManager.setSpeakerphoneOn(true);
            }
            LOGGER.info("resumeAudioState: before setMode, mode: "
                + mAudioManager.getMode());
            mAudioManager.setMode(mPref.getAudioMode());
        }

        LOGGER.info("resumeAudioState: after setMode, mode: "
            + mAudioManager.getMode());
    }

	public boolean isAudioEnable() {
        return mCapture.isAudioEnable();
	}

    public boolean isHeadsetOrBtConnected() {
        return mHeadsetManager.isBTHeadsetConnected() || mHeadsetManager.isWiredHeadsetConnected();
    }

    @Override
    public void onHeadsetStateChanged(int type, int state) {
        LOGGER.info("onHeadsetStateChanged type: " + type + ", state: " + state);
        if (type == HeadsetManager.HEADSET_CHANGED) {
            // State 0 maps to the speaker-on event and any other state to the headset-on event.
            String stateStr = (state == 0) ? AudioConst.AudioEvent.AUDIO_SPEAKER_ON : AudioConst.AudioEvent.AUDIO_HEADSET_ON;
            Message msg = Message.obtain();
            msg.what = Msg.Call.CA_SET_AUDIO_EVENT;
            msg.getData().putString("audioEvent", stateStr);
            mContainer.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, msg);
        }
        // Rerouting runs for every change type, not only HEADSET_CHANGED.
        resumeAudioState();
    }

    @Override
    public void onAudioFocusStateChanged(int focusChange){
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {//lose focus for a short time
            LOGGER.info("onAudioFocusChange: loss transient!");
            // Example: user has speaker muted, transient loss saves true and mutes (no change); a
            // second loss event is ignored because the flag is set.
            if (!mFocusLoss) {
                mFocusLoss = true;
                mAudioMuteBeforeFocusLoss = isMuteOutput();
                setSpeakerMute(true);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking leaves playback, mute and routing unchanged.
            LOGGER.info("onAudioFocusChange: loss transient can duck! do nothing");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            LOGGER.info("onAudioFocusChange: gain focus!");
            if(mFocusLoss){
                mFocusLoss = false;
                // If the speaker was already muted before the loss, it stays muted; routing is
                // still restored.
                if(!mAudioMuteBeforeFocusLoss) {
                    setSpeakerMute(false);
                }
                resumeAudioState();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
           // Lost focus for an unbounded amount of time: mute the speaker

            LOGGER.info("onAudioFocusChange: loss focus!");
            // Handled like a transient loss: save the current mute once and mute the speaker.
            if(!mFocusLoss){
                mFocusLoss = true;
                mAudioMuteBeforeFocusLoss = isMuteOutput();
                setSpeakerMute(true);
            }
        }
        LOGGER.info("onAudioFocusChange: done!");
    }
}
