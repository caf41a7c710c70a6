/*
 * Routes call-related Handler messages between the UI, the push module, the network monitor and a
 * call SDK wrapper, and keeps local call-session state in step with them. handleMessage is the
 * single entry point. UI requests are unpacked from the message Bundle, arg fields or obj and
 * passed to the SDK. SDK callbacks update the CallSessionManager and are copied onward to the
 * activity proxy, sharing or push module through the module container. A nested CallConfigManager
 * combines network state, call configuration and push connectivity into a working or not-working
 * status that gates new outgoing calls, while the constructor pushes initial settings to the SDK
 * and copies a buzzer sound into app storage.
 */
package module.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.log.LogWriter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.utils.MtaSDKWrapper;

import api.Msg;
import api.app.DeviceType;
import api.media.LayoutMode;
import api.media.SDKLayoutInfo;
import api.types.CallException;
import api.types.CallInfo;
import api.types.CallMode;
import api.types.CallSession;
import api.types.CallState;
import api.types.FECCCommand;
import api.types.MakeCallResult;
import api.types.MediaType;
import api.types.PeerType;
import api.types.RemoteUri;

import com.valvirex.android.api.types.NetworkState;
import com.valvirex.core.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import module.base.IModuleContainer;
import module.base.ModuleTag;
import module.call.sdk.extend.CallSdkObserverWrapExtend;
import module.call.sdk.extend.CallSdkWrapExtend;

/**
 * Implements Handler.Callback so a Handler can dispatch to it; handleMessage, prepareCall,
 * isInCall and getOngoingSession all synchronize on this instance, so those four never run at the
 * same time on one object.
 */
public class CallModuleProcessor implements Handler.Callback {
    /**
     * Local record of call sessions by call index; isInCall, the busy decision for incoming calls
     * and the list used for mass hang-up all read it, so SDK calls that start or end a call here
     * are paired with an update to it.
     */
    private CallSessionManager sessionManager;
    private Context mContext;
    private IModuleContainer mModuleContainer;
    /**
     * Obtained through getInstance rather than constructed, so the SDK wrapper is the one shared
     * with any other code asking for that instance.
     */
    private CallSdkWrapExtend sdkWrap = CallSdkWrapExtend.getInstance();
    protected CallSdkObserverWrapExtend sdkObserverWrap;
    /**
     * Holds the latest network state, call configuration and push status; prepareCall consults it
     * before placing any outgoing call.
     */
    private CallConfigManager callConfigManager;
    /**
     * Absolute path of the buzzer audio in the app's files directory; set by initBuzzerRing and
     * handed to the SDK on each buzzer click.
     */
    private String buzzerRingPath;

    public CallModuleProcessor(IModuleContainer moduleContainer, Context context) {
        mModuleContainer = moduleContainer;
        mContext = context;
        // The managers are created before initSdk because initSdk reads callConfigManager;
        // initBuzzerRing runs after mContext is assigned since it needs the app resources and
        // files directory.
        sessionManager = new CallSessionManager();
        sdkObserverWrap = new CallSdkObserverWrapExtend(mModuleContainer);
        callConfigManager = new CallConfigManager();
        initSdk();
        initBuzzerRing();
    }

    /**
     * Pushes the stored network state and call configuration to the SDK when present, then the
     * fixed layout mode. From the constructor it runs right after a new CallConfigManager whose
     * fields still hold their defaults, so both checks fail there and only the layout mode is set;
     * later values arrive through NW_CHANGED and BS_SET_CALL_CONFIG.
     */
    private void initSdk() {
        // A network state is forwarded only when it carries an IP address; the NW_CHANGED case
        // applies the same test.
        if (callConfigManager.netState != null
                && callConfigManager.netState.getIpAddr() != null) {
            sdkWrap.notifyNetworkChanged(callConfigManager.netState);
        }

        if (callConfigManager.callConfig != null) {
            sdkWrap.setConfig(callConfigManager.callConfig);
        }

        sdkWrap.setLayoutConfig(LayoutMode.kLayoutModeNemoApp);
    }

    /**
     * Copies the raw buzzer resource to a file so the SDK can be given a file path. The copy is
     * rewritten only when the file is missing or its length differs from the resource length, so
     * an intact file from an earlier run is reused. An IOException is printed and swallowed, so
     * the constructor still finishes.
     */
    private void initBuzzerRing() {
        try {
            buzzerRingPath = mContext.getFilesDir() + "/buzzer.pcm";
            File outfile = new File(buzzerRingPath);
            AssetFileDescriptor orgfile = mContext.getResources().openRawResourceFd(R.raw.buzzer);
            // Example: a 48000-byte resource with a 48000-byte file on disk skips the copy; a
            // 1024-byte leftover from an interrupted copy triggers a full rewrite.
            if(!outfile.exists() || outfile.length() != orgfile.getLength()) {
                // 建立新文件
                AssetFileDescriptor file = mContext.getResources().openRawResourceFd(R.raw.buzzer);
                FileInputStream inStream = file.createInputStream();
                FileOutputStream outStream = new FileOutputStream(outfile);

                // 缓冲区
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks; read returns -1 at end of stream, and only the len bytes
                // actually read, possibly fewer than 1024, are written each pass.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inStream.close();
            }
            // orgfile was opened only to learn the resource length and is closed whether or not a
            // copy was made.
            orgfile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single dispatcher for UI requests, push events, SDK callbacks and business messages, keyed
     * on message.what. Returning true tells the Handler the message is consumed, unknown codes
     * included. Payloads come in three forms, Bundle keys, arg1/arg2 or obj, and each case must
     * read the form its sender used: Bundle getters give 0, false or null for missing keys, while
     * obj casts throw on a mismatch.
     */
    @Override
    public synchronized boolean handleMessage(Message message) {
        // 含有crypto的消息不打印日志
        int cryptoStartIndex = message.toString().indexOf("crypto");
        // Logs only when the text "crypto" appears nowhere in the message's string form, so such
        // messages are still handled but never written to the log.
        if(cryptoStartIndex < 0) {
            LogWriter.info("[DX_LOG] CallThreadCallback-> handleMessage:" + message.toString());
        }

        switch (message.what) {
            case CallMsg.HOLD_CALL:
                sdkWrap.holdCall();
                break;
            case CallMsg.RESUME_CALL:
                sdkWrap.resumeCall();
                break;
            case CallMsg.DROP_CALL: {
                // getInt returns 0 when "callIndex" is absent, so a DROP_CALL without it drops
                // call index 0.
                int dropCallIndex = message.getData().getInt("callIndex");
                String reason = message.getData().getString("reason");
                dropCall(dropCallIndex, reason);
            }
            break;
            case CallMsg.UPGRADE_CALL: {
                CallMode callMode = message.getData().getParcelable("callmode");
                sdkWrap.upgradeCall(callMode);
                break;
            }
            case CallMsg.SHUTDOWN_SDK:
                sdkWrap.shutdownSdk();
                break;
            case CallMsg.ENABLE_LIP_SYNC:
                // obj must hold a Boolean; null or another type makes the unboxing cast throw out
                // of handleMessage. The other ENABLE_ cases below share this rule.
                boolean enableLipSync = (boolean) message.obj;
                sdkWrap.enableLipSync(enableLipSync);
                break;

            case CallMsg.START_RECORDING:
                startRecording(message);
                break;
            case CallMsg.STOP_RECORDING:
                stopRecording(message);
                break;
            case CallMsg.ENABLE_DBA:
                boolean enableDBA = (boolean) message.obj;
                sdkWrap.enableDBA(enableDBA);
                break;
            case CallMsg.ANSWER_CALL:
                answerCall(message);
                break;
            case CallMsg.PREPARE_CALL:
                // Unpacks the outgoing-call request from the Bundle and hands it to the
                // synchronized prepareCall, which replies to the UI with a prepare result.
                RemoteUri uri = message.getData().getParcelable("remoteUri");
                PeerType peerType = message.getData().getParcelable("peertype");
                CallMode callMode = message.getData().getParcelable("callmode");
                String phone = message.getData().getString("phone");
                String localType = message.getData().getString("localType");
                String callerNumber = message.getData().getString("caller_number");
                prepareCall(uri, peerType, callMode, phone, callerNumber, localType);
                break;
            case CallMsg.REQUEST_VIDEO_STREAM:
                sdkWrap.requestVideoStreams(message);
                break;
            case CallMsg.MUTE:
                sendMuteMessage(message);
                break;
            case CallMsg.CHANGE_CALL_MODE:
                changeCallMode(message);
                break;
            case CallMsg.REQUEST_LAYOUT_INFO:
                sdkWrap.requestLayoutInfo();
                break;
            case CallMsg.REQUEST_FORCE_LAYOUT:
                // The forced layout target travels in arg1, not in the Bundle.
                sdkWrap.setLayoutForceTarget(message.arg1);
                break;
            case CallMsg.FECC_CONTROL:
                handleFECCControl(message);
                break;
            case CallMsg.ENABLE_AUDIO_AE_DUMP: {
                boolean enableAudioAEDump = (boolean) message.obj;
                // Audio switches reach the SDK as a named key with 1 for true and 0 for false; the
                // next three cases and ENABLE_NEW_FC follow the same pattern.
                sdkWrap.setAudioConfig("enableAudioAEDump", enableAudioAEDump ? 1 : 0);
                break;
            }
            case CallMsg.ENABLE_AUDIO_IO_DUMP: {
                boolean enableAudioIODump = (boolean) message.obj;
                sdkWrap.setAudioConfig("enableAudioIODump", enableAudioIODump ? 1 : 0);
                break;
            }
            case CallMsg.ENABLE_AUDIO_CODEC_DUMP: {
                boolean enableAudioCodecDump = (boolean) message.obj;
                sdkWrap.setAudioConfig("enableAudioCodecDump", enableAudioCodecDump ? 1 : 0);
                break;
            }
            case CallMsg.ENABLE_SPEAKER_TEST: {
                boolean enableSpeakerTest = (boolean) message.obj;
                sdkWrap.setAudioConfig("enableSpeakerTest", enableSpeakerTest ? 1 : 0);
                break;
            }
            case CallMsg.CLICK_BUZZER:
                sendClickBuzzerMessage(message);
                break;
            case CallMsg.ENABLE_MP_DUMP: {
                boolean enableMpDump = (boolean) message.obj;
                sdkWrap.enableMpDump(enableMpDump);
                break;
            }

            case CallMsg.ADD_OTHER: {
                int callIndex = message.getData().getInt("callIndex");
                // The callees to add arrive as a string list under "callOther"; the same key
                // carries the list to withdraw in CANCEL_ADDOTHER.
                ArrayList<String> uriList = message.getData().getStringArrayList("callOther");
                String phone1 = message.getData().getString("phone");
                sdkWrap.addOtherCallee(callIndex,phone1,uriList);
                break;
            }
            case CallMsg.CANCEL_ADDOTHER: {
                int callIndex = message.getData().getInt("callIndex");
                ArrayList<String> uriList = message.getData().getStringArrayList("callOther");
                sdkWrap.cancelAddCallee(callIndex, uriList);
                break;
            }
            case CallMsg.ENABLE_NEW_FC: {
                boolean enableNewFc = (boolean) message.obj;
                sdkWrap.setAudioConfig("enableNewFc", enableNewFc ? 1 : 0);
                break;
            }
            case CallMsg.SET_CONTENT_MODE: {
                boolean contentThumbNail = message.getData().getBoolean("contentThumbNail");
                sdkWrap.setContentMode(contentThumbNail);
                break;
            }
            case CallMsg.SDK_DROP_CALL: {
                // Unlike DROP_CALL, which ends one call index, this ends every session the session
                // manager holds, all with the given reason.
                sdkDropCall(message.getData().getString("reason"));
                break;
            }
            case CallMsg.START_WHITEBOARD: {
                handleStartWhiteBoard(message);
                break;
            }
            case CallMsg.STOP_WHITEBOARD: {
                handleStopWhiteBoard(message);
                break;
            }
            case Msg.Push.WS_ACTIVE: {
                // The push status is updated before the network state is sent, so the status
                // prepareCall reads already counts push as active.
                callConfigManager.pushModuleStatusChanged(true);
                sdkWrap.notifyNetworkChanged(callConfigManager.getNetState());
                break;
            }

            case Msg.Push.WS_INACTIVE: {
                // While push is inactive the SDK is told of an unknown network type instead of the
                // stored state; the stored state itself is kept and sent again when WS_ACTIVE
                // arrives.
                callConfigManager.pushModuleStatusChanged(false);
                sdkWrap.notifyNetworkChanged(new NetworkState(
                        NetworkState.NetworkType.UN_KNOWN, "", "",
                        NetworkState.MobileNetworkClass.CLASS_UNKNOWN));
                break;
            }

            case Msg.Push.WS_SIGNALING: {
                // String.valueOf turns a null obj into the text "null" rather than throwing.
                sdkWrap.notifyCallMsgReceived(String.valueOf(message.obj));
                break;
            }

            /****************************************************************
             *
             * 以下是底层回调消息
             *
             ****************************************************************
             */
            case Msg.Network.NW_CHANGED: {
                // The state is always stored, which recomputes the module status, but reaches the
                // SDK only when it carries an IP address.
                NetworkState state = (NetworkState) message.obj;
                callConfigManager.netStateChanged(state);
                if (callConfigManager.netState != null
                        && callConfigManager.netState.getIpAddr() != null) {
                    sdkWrap.notifyNetworkChanged(callConfigManager.netState);
                }
                break;
            }
            case Msg.Call.CA_INCOMING_CALL: {
                handleIncomingCall(message);
                break;
            }
            case Msg.Call.CA_CALL_STATE_CHANGED: {
                // The Bundle fields are read here and passed separately so handleCallStateChanged
                // can update the session before forwarding the message unchanged.
                CallState cs = (CallState) message.getData().getSerializable("state");
                String changedReason = message.getData().getString("reason");
                int callIndex = message.getData().getInt("callIndex");
                String meetingId = message.getData().getString("meetingId");
                handleCallStateChanged(message, cs, changedReason, callIndex, meetingId);
                break;
            }
            case Msg.Call.CA_CALL_EXCEPTION: {
                String exception = message.getData().getString("exception");
                int callExceptionIndex = message.getData().getInt("callIndex");
                // handleCallException maps the exception name to a CallException constant, so the
                // name must match a constant exactly.
                handleCallException(callExceptionIndex, exception);
                break;
            }

            case Msg.Call.CA_LAYOUT_CHANGED:
                handleLayoutChanged(message);
                break;

            case Msg.Call.CA_TAKE_SHOT:
                // obj carries the source id as a String; the picture bytes go back to the UI under
                // the same what code.
                takeShotForParticipant((String) message.obj);
                break;
            case Msg.Call.CA_SET_AUDIO_EVENT:
                String event = message.getData().getString("audioEvent");
                sdkWrap.setAudioEvent(event);
                break;

            case Msg.Call.CA_SET_AUDIO_FEATURES:

                int aecMode = message.getData().getInt("audioAECMode");
                int featureMask = message.getData().getInt("aeFeatureMask");
                int aeDelay = message.getData().getInt("audioAEDelay");
                sdkWrap.setAudioFeatures(aecMode, featureMask, aeDelay);
                break;

            case Msg.Call.CA_CONFEREE_STATE_CHANGED:
                handleConfereeStateChanged(message);
                break;

            case Msg.Call.CA_CONF_CALL: {
                handleConfCall(message);
                break;
            }

            case Msg.Call.CA_CALL_REPLACE:
                int callIndex=message.getData().getInt("callIndex");
                int oldCallIndex=message.getData().getInt("oldCallIndex");
                handleCallReplace(message,callIndex,oldCallIndex);
                break;

            case Msg.Call.CA_SAVE_DUMP:
                sdkWrap.saveDump();
                break;
            case Msg.Call.CA_CONTENT_STATE_CHANGED:
                handleContentStateChanged(message);
                break;

            case Msg.Call.CA_CONF_MGMT:
                handleCallMgmtMute(message);
                break;

            case Msg.Call.CA_CONTENT_START:
                sdkWrap.contentStart(message.getData().getInt("callIndex"));
                break;

            case Msg.Call.CA_CONTENT_STOP:
                sdkWrap.contentStop(message.getData().getInt("callIndex"));
                break;

            case Msg.Call.CA_CALL_EVENT_REPORT:
                handleCallEventReport(message);
                break;

            case Msg.Call.CA_SET_AUDIO_DEVICE_PARAM:
                int deviceType = message.getData().getInt("deviceType");
                int sampleRate = message.getData().getInt("sampleRate");
                int numChannels = message.getData().getInt("numChannels");
                int bitsPerSample = message.getData().getInt("bitsPerSample");
                sdkWrap.setAudioDeviceParam(deviceType, sampleRate, numChannels, bitsPerSample);
                break;

            case Msg.Call.CA_SET_AUDIO_OUT_DRC_PARAM:
                // The gain is sent as a double and narrowed to float for the SDK.
                float drcGain = (float)message.getData().getDouble("outDRCGain");
                sdkWrap.setAudioOutDRCParam(drcGain);
                break;

            case Msg.Call.CA_SET_CONTENT_SUPPORT:
                handleSetContentSupport(message);
                break;
            /*
             *
             * CallModule私用消息
             *
             */
            case Msg.Business.BS_SET_CALL_CONFIG: {
                // obj becomes the config text through toString, so a null obj throws here. The
                // change also recomputes the module status before the stored config is sent to the
                // SDK.
                callConfigManager.callConfigChanged(message.obj.toString());
                sdkWrap.setConfig(callConfigManager.callConfig);
                break;
            }
            case Msg.Business.BS_CDR_RESULT: {
                handleCDRResult(message);
                break;
            }

            default:
                break;
        }
        return true;
    }

    /**
     * Starts the whiteboard in the SDK for the call index in arg1, then tells the sharing module
     * it started; stopping sends no matching notice.
     */
    private void handleStartWhiteBoard(Message message) {
        int callIndex = message.arg1;
        LogWriter.info("handleStartWhiteBoard " + callIndex);
        sdkWrap.whiteboardStart(callIndex);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_START_WHITE_BOARD;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.SHARING_MODULE, msg);
    }

    private void handleSetContentSupport(Message message) {
        boolean contentSupport = message.getData().getBoolean("contentSupport");
        LogWriter.info("handleSetContentSupport " + contentSupport);
        sdkWrap.setContentSupport(contentSupport);
    }

    private void handleStopWhiteBoard(Message message) {
        int callIndex = message.arg1;
        LogWriter.info("handleStopWhiteBoard " + callIndex);
        sdkWrap.whiteboardStop(callIndex);
    }

    /**
     * Fetches a picture for one source id from the SDK and sends the bytes to the UI in a new
     * message whose what is again CA_TAKE_SHOT.
     */
    private void takeShotForParticipant(String sourceId) {
        byte[] shot = sdkWrap.takePictureBySourceId(sourceId);
        Message message = Message.obtain();
        message.what = Msg.Call.CA_TAKE_SHOT;
        message.obj = shot;
        sendMessageToUI(message);
    }


    private void handleContentStateChanged(Message msg) {
        // Message.obtain(msg) builds a new Message with the same fields, since the Looper recycles
        // the incoming one once dispatch returns.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    /**
     * The FECC request needs a participant id, a command and an angle from the Bundle; a missing
     * angle reads as 0.
     */
    private void handleFECCControl(Message message) {
        int participantId = message.getData().getInt("participantId");
        FECCCommand command = message.getData().getParcelable("command");
        int angle = message.getData().getInt("angle");
        sdkWrap.farEndHardwareControl(participantId, command, angle);
    }

    private void sendMuteMessage(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        MediaType mediaType = message.getData().getParcelable("mediaType");
        boolean isMute = message.getData().getBoolean("isMute");
        sdkWrap.mute(callIndex,mediaType,isMute);
    }

    /**
     * Plays or stops the buzzer file in the SDK for the given call, and only when starting
     * playback also reports a call event carrying the remote URI, event type and content. Nothing
     * reaches the SDK if buzzerRingPath is null, but the click is tracked either way.
     */
    private void sendClickBuzzerMessage(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        boolean isPlay = message.getData().getBoolean("isPlay");
        String remoteUri = message.getData().getString("remoteUri");
        String callEventType = message.getData().getString("callEventType");
        String callEventContent = message.getData().getString("content");
        if (buzzerRingPath != null) {
            sdkWrap.playBuzzer(callIndex, isPlay, buzzerRingPath);
            if(isPlay) {
                 sdkWrap.notifyCallEvent(callIndex, isPlay, buzzerRingPath,remoteUri,callEventType,callEventContent);
            }
        }
        MtaSDKWrapper.trackCustomKVEvent("buzzer_click", "buzzer");
    }

    /**
     * Accepts the call only when none is in progress: the UI first learns the call index, a
     * session is created, then the message itself is forwarded. During a call with an ongoing
     * session, the message is relabelled CA_CONF_CALL and passed to the activity proxy; with no
     * ongoing session the new call is dropped with the reason "busy".
     */
    private void handleIncomingCall(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        if (!isInCall()) {
            sendPrepareCallIndexToUI(callIndex);
            sessionManager.createCallSession(callIndex, CallMode.CallMode_AudioVideo, false);
            sendMessageToUI(message);
            // Used only for analytics: the remote URI type picks which dial-in event is tracked,
            // and a missing CallInfo is just logged.
            CallInfo callInfo = (CallInfo) message.getData().getSerializable("callInfo");
            if (callInfo == null) {
                LogWriter.info("callinfo == null");
            } else {
                RemoteUri remoteURI = new RemoteUri(callInfo.getRemoteURI());
                if (remoteURI.getRemoteType() == DeviceType.SOFT) {
                    MtaSDKWrapper.trackCustomKVEvent("call_mode", "dail_in_from_S"); //softterm
                } else if (remoteURI.getRemoteType() == DeviceType.HARD) {
                    MtaSDKWrapper.trackCustomKVEvent("call_mode", "dail_in_from_H");//hardterm
                }
            }
        } else {
            CallSession onGoingCallSession = sessionManager.getOnGoingSession();
            if (onGoingCallSession != null) {
                // Only what changes, so the receiver still finds callIndex and callInfo under the
                // same Bundle keys.
                message.what = Msg.Call.CA_CONF_CALL;
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
            } else {
                dropCall(callIndex, "busy");
            }
        }
    }

    /**
     * Mirror of handleIncomingCall for conference invitations. When idle, the message is
     * relabelled CA_INCOMING_CALL so the UI handles it like any incoming call; when busy with an
     * ongoing session it is forwarded unchanged, and otherwise the call is dropped as busy.
     */
    private void handleConfCall(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        if (!isInCall()) {
            sendPrepareCallIndexToUI(callIndex);
            sessionManager.createCallSession(callIndex, CallMode.CallMode_AudioVideo, false);
            message.what = Msg.Call.CA_INCOMING_CALL;
            sendMessageToUI(message);
        } else {
            CallSession onGoingCallSession = sessionManager.getOnGoingSession();
            if (onGoingCallSession != null) {
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
            } else {
                dropCall(callIndex, "busy");
            }
        }
    }


    private void handleConfereeStateChanged(Message message) {
        sendMessageToUI(message);
    }

    /**
     * Applied only while a call is in progress: the session manager receives the new and old index
     * before the UI is told, and outside a call the event is ignored.
     */
    private void handleCallReplace(Message message,int newCallIndex,int oldCallIndex) {
        if (isInCall()) {
            sessionManager.updateCallIndex(newCallIndex,oldCallIndex);
            sendMessageToUI(message);
        }
    }

    /**
     * Conference management messages reach the UI only while a call is in progress and are
     * otherwise discarded.
     */
    private void handleCallMgmtMute(Message message) {
        if (isInCall()) {
            sendMessageToUI(message);
        }
    }

    private void handleCallEventReport(Message message) {
        sendMessageToUI(message);
    }

    /**
     * Sends the call index in arg1 ahead of other messages for that call, so the UI can match
     * later events by index.
     */
    private void sendPrepareCallIndexToUI(int callIndex) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_PREPARE_CALL_INDEX;
        msg.arg1 = callIndex;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    /**
     * The session is updated first so isInCall reflects the new state; if no call remains, the
     * sharing module is told the call is over, and each such change repeats that notice. The UI
     * then gets the message, and a signal-timeout reason also asks the push module to reconnect.
     */
    private void handleCallStateChanged(Message message, CallState state, String reason, int callIndex, String meetingId) {
        sessionManager.updateCallState(callIndex, meetingId, state);
        if (!isInCall()) {
            sendMessageToSharingModule(Msg.Call.CA_OUT_CALL);
        }
        sendMessageToUI(message);

        reConnectWsAccordingToReason(reason);
    }

    private void reConnectWsAccordingToReason(String reason) {
        // Calling equals on the constant's name lets a null reason simply fail to match instead of
        // throwing.
        if (CallException.EXCEPTION_SIGNAL_TIMEOUT.getName()
                .equals(reason)) {
            Message msg = Message.obtain();
            msg.what = Msg.Business.BS_WS_RE_CONNECT;
            sendMessageToPush(msg);
        }
    }

    private void sendMessageToPush(Message msg) {
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.PUSH_MODULE, msg);
    }

    /**
     * Copies the message because the Looper recycles the original once handleMessage returns,
     * while the receiver may read it later.
     */
    private void sendMessageToUI(Message message) {
        Message activityIMsg = Message.obtain(message);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, activityIMsg);
    }

    private void sendMessageToSharingModule(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                ModuleTag.SHARING_MODULE, msg);
    }

    /**
     * The UI gets its copy before the layout list is stored in the session manager.
     */
    private void handleLayoutChanged(Message message) {
        sendMessageToUI(message);
        ArrayList<SDKLayoutInfo> layoutInfos = message.getData().getParcelableArrayList("layoutInfos");
        sessionManager.setLayoutInfo(layoutInfos);
    }

    /**
     * Ends every session in both the SDK and the session manager with one shared reason; unlike
     * disconnectCalls it skips the per-call log line.
     */
    public void sdkDropCall(String reason) {
        List<CallSession> sessions = sessionManager.getCallSessionList();
        for (CallSession session : sessions) {
            sdkWrap.dropCall(session.getCallIndex(), reason);
            sessionManager.dropCallSession(session.getCallIndex());
        }
    }

    /**
     * Used for user requests, busy rejections and mass hang-ups; the SDK hang-up comes before the
     * local session is removed, both by the same index.
     */
    public void dropCall(int callIndex, String reason) {
        LogWriter.info("CallModuleProcessor dropCall, callIndex:" + callIndex + ", reason:" + reason);
        sdkWrap.dropCall(callIndex, reason);
        sessionManager.dropCallSession(callIndex);
    }

    /**
     * Places an outgoing call only when the config manager reports WORKING and no call is in
     * progress; otherwise the result carries the config manager's failure type. Either way the UI
     * gets exactly one CA_CALL_PREPARE_RESULT with the MakeCallResult under "prepareCallResult".
     * Before any network, config or push change is seen, currentStatus is null, the check fails
     * and the failure type is null too.
     */
    public synchronized void prepareCall(RemoteUri uri, PeerType peertype, CallMode callmode, String phone, String callerNumber, String localType) {
        MakeCallResult result;
        if (callConfigManager.getCurrentStatus() == CallModule.CallModuleStatus.WORKING
                && !isInCall()) {
            // Any sessions still held are hung up before a new index is taken from the SDK.
            disconnectCalls("drop exists calls for prepare new call.");
            int callIndex = prepareCall();
            // The UI learns the index before makeCall, so it can match this call's SDK events to
            // it.
            sendPrepareCallIndexToUI(callIndex);
            makeCall(callIndex, uri, peertype, callmode, phone, callerNumber, localType);
            result = MakeCallResult.succeed();
            result.setCallIndex(callIndex);
        } else {
            result = MakeCallResult.failure(callConfigManager.getFailureType());
        }

        Bundle data = new Bundle();
        Message message = Message.obtain();
        message.what = Msg.Call.CA_CALL_PREPARE_RESULT;
        data.putParcelable("prepareCallResult", result);
        message.setData(data);
        sendMessageToUI(message);
        LogWriter.info("prepareCall, result:" + result.toString());
    }

    /**
     * 挂断当前所有呼叫
     *
     * @param reason 原因
     */
    private void disconnectCalls(String reason) {
        LogWriter.info("CallModuleProcessor disconnectCalls, reason:" + reason);
        List<CallSession> sessions = sessionManager.getCallSessionList();
        // A null or empty session list does nothing; each session goes through dropCall, so every
        // hang-up is logged.
        if (sessions != null && sessions.size() > 0) {
            for (CallSession session : sessions) {
                dropCall(session.getCallIndex(), reason);
            }
        }
    }


    /**
     * Starts SDK recording for a call and remote URI, local or not per "isLocal", and opens a
     * timed analytics event that stopRecording closes.
     */
    private void startRecording(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        String remoteUri = message.getData().getString("remoteUri");
        boolean isLocalRecord = message.getData().getBoolean("isLocal");
        sdkWrap.startRecording(callIndex, remoteUri,isLocalRecord);
        MtaSDKWrapper.trackCustomBeginKVEvent("recording", "recording");
    }

    private void stopRecording(Message message) {
        int callIndexStop = message.getData().getInt("callIndex");
        String remoteUriStop = message.getData().getString("remoteUri");
        sdkWrap.stopRecording(callIndexStop, remoteUriStop);
        MtaSDKWrapper.trackCustomEndKVEvent("recording", "recording");
    }

    /**
     * All answer options come from the Bundle; the two flags are boxed from getBoolean, so a
     * missing key reads as false, never null.
     */
    private void answerCall(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        String uri = message.getData().getString("uri");
        PeerType peertype = message.getData().getParcelable("peertype");
        Boolean noCallControl = message.getData().getBoolean("nocallcontrol");
        CallMode callMode = message.getData().getParcelable("callmode");
        Boolean isReplace = message.getData().getBoolean("isReplace");
        sdkWrap.answerCall(callIndex, uri, peertype, noCallControl,callMode,isReplace);
    }

    /**
     * The SDK dial comes before the session is created, with the flag true where incoming calls
     * pass false. Reached only from prepareCall after a WORKING status, which needs a non-null
     * netState, so the network type check below never meets a null state.
     */
    private void makeCall(int callIndex, RemoteUri uri, PeerType peertype, CallMode callMode, String phone, String callerNumber, String localType) {
        sdkWrap.makeCall(callIndex, uri.getUri(), peertype, false, callMode, phone,  callerNumber,localType);
        sessionManager.createCallSession(callIndex, callMode, true);
        if (callConfigManager.netState.getType() == NetworkState.NetworkType.MOBILE) {
            MtaSDKWrapper.trackCustomKVEvent("non_wifi", callMode == CallMode.CallMode_Observer ? "observer" : "call");
        }
    }

    /**
     * The SDK change is applied even when no local session exists for the index; the stored mode
     * is updated only if one does.
     */
    public void changeCallMode(Message message) {
        int callIndex = message.getData().getInt("callIndex");
        CallMode callMode = message.getData().getParcelable("callmode");
        sdkWrap.changeCallMode(callIndex, callMode);
        CallSession callSession = sessionManager.getCallSession(callIndex);
        if(callSession != null) {
            callSession.setCallMode(callMode);
        }

    }


    /**********************************************
     *
     * 处理呼叫异常
     *
     **********************************************/
    private void handleCallException(int callIndex, String exception) {
        // Enum valueOf throws for null or for a name matching no constant, which leaves
        // handleMessage through this call.
        CallException callException = CallException.valueOf(exception);
        switch (callException) {
            case exception_HostUnknown:
            case exception_ConfigError:
            case exception_NetworkDisconnect:
            case EXCEPTION_ALLOCATE_PORT:
                // Network and configuration failures end every call under one reason and ask the
                // push module to reconnect.
                disconnectCalls("exception_ConfigError");
                Message msg = Message.obtain();
                msg.what = Msg.Business.BS_WS_RE_CONNECT;
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,
                        ModuleTag.PUSH_MODULE, msg);
                break;
            case exception_ExceedMaxCalls:
            case exception_CallExist:
            case exception_CallNotExist:
                // Call-count and call-existence errors change nothing and only print the session
                // manager's state.
                sessionManager.printInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized so queries from other threads never run during a handleMessage or prepareCall
     * on this object.
     */
    public synchronized boolean isInCall() {
        return sessionManager.isInCall();
    }

    public synchronized CallSession getOngoingSession() {
        return sessionManager.getOnGoingSession();
    }

    /**
     * Derives one status and failure reason from three inputs; each setter stores its input and
     * then recomputes both, so they always describe the latest combination. Before any setter
     * runs, currentStatus and failureType are null.
     */
    private class CallConfigManager {

        private CallModule.CallModuleStatus currentStatus;
        private MakeCallResult.FailureType failureType;
        public NetworkState netState;
        public String callConfig;
        public boolean pushModuleActive;

        public CallModule.CallModuleStatus getCurrentStatus() {
            return currentStatus;
        }

        public NetworkState getNetState() {
            return netState;
        }

        public MakeCallResult.FailureType getFailureType() {
            return failureType;
        }

        public void netStateChanged(NetworkState netState) {
            this.netState = netState;
            updateCurrentStatus();
        }

        public void callConfigChanged(String callConfig) {
            this.callConfig = callConfig;
            updateCurrentStatus();
        }

        public void pushModuleStatusChanged(boolean pushModuleActive) {
            this.pushModuleActive = pushModuleActive;
            updateCurrentStatus();
        }

        /**
         * Checks run in a fixed order and the first failure wins: network, then config, then push.
         * Example: a netState whose IP reads "Unavailable" with config and push present gives
         * NOT_WORKING with NO_NETWORK; valid network and config with push inactive gives
         * PUSH_MODULE_NOT_ACTIVE; all three present gives WORKING with failure type UN_KNOWN.
         */
        private void updateCurrentStatus() {
            CallModule.CallModuleStatus s = CallModule.CallModuleStatus.WORKING;
            MakeCallResult.FailureType f = MakeCallResult.FailureType.UN_KNOWN;
            if (netState == null
                    || "Unavailable".equals(netState.getIpAddr())) {
                s = CallModule.CallModuleStatus.NOT_WORKING;
                f = MakeCallResult.FailureType.NO_NETWORK;
            } else if (callConfig == null) {
                s = CallModule.CallModuleStatus.NOT_WORKING;
                f = MakeCallResult.FailureType.NO_CALL_CONFIG;
            } else if (!pushModuleActive) {
                s = CallModule.CallModuleStatus.NOT_WORKING;
                f = MakeCallResult.FailureType.PUSH_MODULE_NOT_ACTIVE;
            }

            currentStatus = s;
            failureType = f;
            LogWriter.info("CallModule status updated, status:"
                    + currentStatus.toString() + ", reason:"
                    + failureType.toString());
        }
    }

    /**
     * Asks the SDK for a fresh call index; the caller sends it to the UI before dialling.
     */
    private int prepareCall() {
        return sdkWrap.prepareCall();
    }

    // 通知SDK CDR上报结果，arg1为4321表示上报成功
    private void handleCDRResult(Message msg) {
        // A null message is ignored; cdrId comes from arg2, and any arg1 other than the success
        // constant is reported as a failure.
        if (msg != null) {
            int cdrId = msg.arg2;
            boolean isSuccess = false;
            if(msg.arg1 == Msg.Business.BS_RESTAPI_RESPONSE_SUCCESS) {
                isSuccess = true;
            }

            sdkWrap.notifyCDRResult(isSuccess,cdrId);
        }
    }
}
