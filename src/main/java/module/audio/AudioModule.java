/*
 * Wraps AudioHandler as a module in the container. It builds the handler when the container is
 * set, queues every incoming message through AudioProcessor, and forwards stream events to the
 * handler. Audio configuration messages update DebuggingPreferences and push the changed feature
 * mask, device formats and output DRC gain to the call module. Stream start and end are announced
 * to the activity proxy module, and a CALL_AUDIO broadcast becomes an audio-disabled message for
 * the business module. setContainer must run before any message is handled, since the handler and
 * container are set only there.
 */
package module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.LogWriter;
import android.os.Handler;
import android.os.Message;
import android.utils.BaseUtils;
import android.utils.SafeHandler;

import api.Msg;
import api.preferences.DebuggingPreferences;

import java.util.logging.Logger;

import module.base.IValvirexModule;
import module.base.IModuleContainer;
import module.base.ModuleTag;

public class AudioModule implements IValvirexModule {

    private static final Logger LOGGER = Logger.getLogger(AudioModule.class.getSimpleName());

    private Context mContext;
    private IModuleContainer mContainer;
    private AudioHandler mAudioHandler;
    private DebuggingPreferences mPref;

    /**
     * Last feature mask sent; 0 never equals getAudioFeature's 466 or 478, so the first update
     * always sends the features message.
     */
    private int mAudioFeatures = 0;

    public AudioModule(Context context) {
        mContext = context;
        mPref = new DebuggingPreferences(mContext);
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.AUDIO_MODULE;
    }

    @Override
    public void onMessage(ModuleTag from, Message message) {
        // Every message, whatever its sender, goes into AudioProcessor's queue rather than being
        // handled on the caller's stack.
        mAudioProcessor.sendMessage(message);
    }

    private BroadcastReceiver callAudioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioHandler.CALL_AUDIO)) {
                // Only the action registered in register() is acted on, by posting
                // CA_AUDIO_DISABLED to the module's own queue.
                mAudioProcessor.sendEmptyMessage(Msg.Call.CA_AUDIO_DISABLED);
            }
        }
    };
    /**
     * SafeHandler subclass that receives this module as ref in handleMessage.
     */
    private Handler mAudioProcessor = new AudioProcessor(this);

    @Override
    public void setContainer(IModuleContainer container) {
        mContainer = container;
        // The handler sends events through the container, so it can only be built once the
        // container is known.
        mAudioHandler = new AudioHandler(mContext, mContainer);
        // After registering, all three device-parameter flags are passed as true so the call
        // module gets the full configuration at init.
        register();

        // update param at module init
        updateAudioFeatureAndDeviceParam(true, true, true);
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioHandler.CALL_AUDIO);
        mContext.registerReceiver(callAudioReceiver, intentFilter);
    }

    @Override
    public void destroy() {
        // Undoes the receiver registration made in setContainer.
        mContext.unregisterReceiver(callAudioReceiver);
    }

	public boolean switchMicMute() {
		return mAudioHandler.switchMicMute();
	}

	public  boolean switchSpeakerMute() {
		return mAudioHandler.switchSpeakerMute();
    }

    public void setSpeakerMute(boolean mute) {
        // AudioHandler exposes only a toggle, so it is called only when the requested state
        // differs.
        if (mute != mAudioHandler.isMuteOutput()) {
            LogWriter.info( "AudioModule, setSpeakerMute:" + mute);
            mAudioHandler.switchSpeakerMute();
        }
    }

    public void switchSpeakerOnMode(boolean flag) {
    	mAudioHandler.switchSpeakerOnMode(flag);
    }

    public void setMicMute(boolean mute) {
        if (mute != mAudioHandler.isMuteInput()) {
            mAudioHandler.switchMicMute();
        }
    }

    public void resumeAudioState() {
        mAudioHandler.resumeAudioState();
    }

    public boolean checkMicEnable() {
        return mAudioHandler.isAudioEnable();
    }

    public boolean isMuteInput() {
    	return mAudioHandler.isMuteInput();
    }

    public boolean headsetOrBtConnected() {
    	return mAudioHandler.isHeadsetOrBtConnected();
    }

    private int getAudioFeature() {
        // 466 is the default mask and 478 the mask with AEC enabled; the value is sent unchanged
        // as aeFeatureMask.
        int audioFeature = 466;

        if (mPref.isEnableAEC()) {
            audioFeature = 478;
        }

        LogWriter.info("AudioModule.getAudioFeature audioFeature = " + audioFeature);
        return audioFeature;
    }

    protected void sendAudioReadyMessage() {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_READY;
        // Sent before capture starts, so the activity proxy learns audio is ready first.
        mContainer.sendMessage(getModuleTag(), ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    protected void closeAudioHandler() {
        // The handler is closed before CA_AUDIO_DESTROY is announced.
        mAudioHandler.close();
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_DESTROY;
        mContainer.sendMessage(getModuleTag(), ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private static final class AudioProcessor extends SafeHandler<AudioModule> {
        /**
         * @param ref The class which this handler want to deal with
         */
        private AudioProcessor(AudioModule ref) {
            super(ref);
        }

        @Override
        public void handleMessage(final AudioModule ref, final Message msg) {
            LOGGER.info("AudioModule.handleMessage:" + msg.what);
            switch (msg.what) {
                case Msg.Call.CA_AUDIO_STREAM_REQUESTED:
                    // Requested and received streams carry sourceId in the message bundle.
                    ref.sendAudioReadyMessage();
                    ref.mAudioHandler.handleAudioStreamRequested(msg.getData().getString("sourceId"));
                    break;
                case Msg.Call.CA_AUDIO_STREAM_RELEASED:
                    // Released and removed streams carry sourceId in msg.obj instead.
                    ref.mAudioHandler.handleAudioStreamReleased((String) msg.obj);
                    // Releasing the capture stream closes the whole handler: playback stops, focus
                    // is released and the listeners are detached.
                    ref.closeAudioHandler();
                    break;
                case Msg.Business.BS_SET_AUDIO_CONFIG:
                    ref.handleSetAudioConfig(msg);
                    break;
                case Msg.Call.CA_AUDIO_STREAM_RECEIVED:
                    ref.mAudioHandler.handleAudioStreamReceived(msg.getData().getString("sourceId"));
                    // The received message itself, with its sourceId bundle, is forwarded to the
                    // activity proxy module.
                    ref.mContainer.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
                    break;
                case Msg.Call.CA_AUDIO_STREAM_REMOVED:
                    ref.mAudioHandler.handleAudioStreamRemoved((String) msg.obj);
                    break;
                case Msg.Call.CA_AUDIO_DISABLED:
                    // A fresh message is built for the business module rather than forwarding the
                    // queued one.
                    Message msgAudio = Message.obtain();
                    msgAudio.what = Msg.Call.CA_AUDIO_DISABLED;
                    ref.mContainer.sendMessage(ref.getModuleTag(),ModuleTag.BUSINESS_MODULE, msgAudio);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateAudioFeatureAndDeviceParam(boolean micParamChanged, boolean spkParamChanged, boolean outDRCGainChanged) {
        // The mask is recomputed on every update, so an AEC change from a config message resends
        // features even though no flag tracks it: e.g. 466 becomes 478.
        if (mAudioFeatures != getAudioFeature()) {
            mAudioFeatures = getAudioFeature();
            Message msgSetAudioFeature = Message.obtain();
            msgSetAudioFeature.what = Msg.Call.CA_SET_AUDIO_FEATURES;
            // AEC mode is 1 when AEC is enabled, 2 otherwise; the delay is fixed at 100.
            msgSetAudioFeature.getData().putInt("audioAECMode",mPref.isEnableAEC() ? 1 : 2);
            msgSetAudioFeature.getData().putInt("aeFeatureMask", mAudioFeatures);
            msgSetAudioFeature.getData().putInt("audioAEDelay", 100);
            mContainer.sendMessage(getModuleTag(), ModuleTag.CALL_MODULE, msgSetAudioFeature);
        }

        if (micParamChanged) {
            Message micParam = Message.obtain();
            micParam.what = Msg.Call.CA_SET_AUDIO_DEVICE_PARAM;
            // Device type 0 is the capture side: mono, 16-bit, at the capture sample rate.
            micParam.getData().putInt("deviceType", 0);
            micParam.getData().putInt("sampleRate", mPref.getCapSampleRate());
            micParam.getData().putInt("numChannels", 1);
            micParam.getData().putInt("bitsPerSample", 16);
            mContainer.sendMessage(getModuleTag(), ModuleTag.CALL_MODULE, micParam);
        }

        if (spkParamChanged) {
            Message spkParam = Message.obtain();
            spkParam.what = Msg.Call.CA_SET_AUDIO_DEVICE_PARAM;
            // Device type 1 is the playback side, same format at the playback sample rate.
            spkParam.getData().putInt("deviceType", 1);
            spkParam.getData().putInt("sampleRate", mPref.getPlaySampleRate());
            spkParam.getData().putInt("numChannels", 1);
            spkParam.getData().putInt("bitsPerSample", 16);
            mContainer.sendMessage(getModuleTag(), ModuleTag.CALL_MODULE, spkParam);
        }

        if (outDRCGainChanged) {
            Message drcGain = Message.obtain();
            drcGain.what = Msg.Call.CA_SET_AUDIO_OUT_DRC_PARAM;
            drcGain.getData().putDouble("outDRCGain", mPref.getOutDRCGain());
            mContainer.sendMessage(getModuleTag(), ModuleTag.CALL_MODULE, drcGain);
        }
    }

    // Stores the audio settings received as strings and pushes the changed parameters
    private void handleSetAudioConfig(Message msg) {
        // Every setting arrives as a string; a missing or empty key leaves that preference
        // untouched.
        String embedAECString = msg.getData().getString("embedAEC");
        String audioSourceString = msg.getData().getString("audioSource");
        String streamTypeString = msg.getData().getString("streamType");
        String captureSampleRateString = msg.getData().getString("captureSampleRate");
        String renderSampleRateString = msg.getData().getString("renderSampleRate");
        String outDRCGainString = msg.getData().getString("outDRCGain");

        boolean micSampleRateChanged = false;
        boolean outDRCGainChanged = false;
        boolean spkSampleRateChanged = false;

        LOGGER.info("Audio Configs: embedAEC="+ embedAECString
        		+ ", audioSource=" + audioSourceString
        		+ ", streamType=" + streamTypeString
        		+ ", captureSampleRate=" + captureSampleRateString
        		+ ", renderSampleRate=" + renderSampleRateString
        		+ ", outDRCGain=" + outDRCGainString);

        if (BaseUtils.isNotEmpty(embedAECString)) {
            // Trimmed "true" in any case turns the AEC preference and the AE dump off; any other
            // non-empty text turns AEC on and leaves the dump setting alone.
            if (embedAECString.trim().equalsIgnoreCase("true")) {
                mPref.setEnableAEC(false);
                mPref.setEnableAudioAEDump(false);
            } else {
                mPref.setEnableAEC(true);
            }
        }

        // Text that is not a number gives -1 (NaN for the gain), which every range below rejects,
        // so that setting is ignored.
        if (BaseUtils.isNotEmpty(audioSourceString)) {
            int audioSourceValue = BaseUtils.toInt(audioSourceString, -1);
            // Audio source must be 0 to 7; it is only stored, and takes effect at the next capture
            // request.
            if (audioSourceValue >= 0 
            		&& audioSourceValue <= 7) {
            	mPref.setCapAudioSource(audioSourceValue);
            }
        }

        if (BaseUtils.isNotEmpty(streamTypeString)) {
            int playStreamTypeValue = BaseUtils.toInt(streamTypeString, -1);
            // Stream type must be 0 to 3; no device parameter carries it, and initPlay reads it at
            // the next received stream.
            if (playStreamTypeValue >= 0 
            		&& playStreamTypeValue <= 3) {
            	mPref.setPlayStreamType(playStreamTypeValue);
            }
        }

        if (BaseUtils.isNotEmpty(captureSampleRateString)) {
            int capSampleRateValue = BaseUtils.toInt(captureSampleRateString, -1);
            // Only 8000, 16000, 44100 and 48000 are accepted; e.g. 22050 is ignored, and the same
            // rate again sets no flag.
            if (capSampleRateValue == 16000 || capSampleRateValue == 8000
            		|| capSampleRateValue == 44100 || capSampleRateValue == 48000) {
                if (mPref.getCapSampleRate() != capSampleRateValue) {
                	mPref.setCapSampleRate(capSampleRateValue);
                    micSampleRateChanged = true;
                }
            }
        }

        if (BaseUtils.isNotEmpty(renderSampleRateString)) {
            int playSampleRateValue = BaseUtils.toInt(renderSampleRateString, -1);
            // Playback accepts 16000, 44100 and 48000 only, so 8000 is ignored here.
            if (playSampleRateValue == 16000 || playSampleRateValue == 44100 
            		|| playSampleRateValue == 48000) {
                if (mPref.getPlaySampleRate() != playSampleRateValue) {
                    mPref.setPlaySampleRate(playSampleRateValue);
                    spkSampleRateChanged = true;
                }
            }
        }

        if (BaseUtils.isNotEmpty(outDRCGainString)) {
            float outDRCGainValue = (float) BaseUtils.toDouble(outDRCGainString, Float.NaN);
            // Gain must lie strictly between 0 and 10 and differ from the stored value: "1.5" is
            // accepted, "10" is rejected.
            if (mPref.getOutDRCGain() != outDRCGainValue && 
            		outDRCGainValue > 0.0f && outDRCGainValue < 10.0f) {
            	mPref.setOutDRCGain(outDRCGainValue);
                outDRCGainChanged = true;
            }
        }

        // Only settings that actually changed are resent, apart from the feature mask check above.
        updateAudioFeatureAndDeviceParam(micSampleRateChanged, spkSampleRateChanged, outDRCGainChanged);
    }
}
