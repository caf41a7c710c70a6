/*
 * Turns call-SDK callbacks into android.os.Message objects and hands them to other modules through
 * the shared IModuleContainer, with CALL_MODULE always named as the sender. Each callback sets
 * what to a Msg.Call code (Msg.Push for outgoing signaling) and puts its arguments either in obj
 * or in the data Bundle under fixed string keys, and receivers must read them back from the same
 * place under the same keys. Most events go to one module. Call state changes fan out to five
 * modules, and layout and report events go to two, with separate Message objects from
 * Message.obtain(msg). The only state is the container reference given at construction.
 */
package module.call.sdk;

import android.log.LogWriter;
import android.os.Bundle;
import android.os.Message;
import android.utils.BaseUtils;

import api.Msg;
import api.media.LayoutType;
import api.media.SDKLayoutInfo;
import api.types.CallEventType;
import api.types.CallInfo;
import api.types.CallMode;
import api.types.CallState;
import api.types.CalleeStateInfo;
import api.types.ContentState;
import api.types.RecordingState;
import api.types.ReportEvent;

import java.util.ArrayList;

import module.base.IModuleContainer;
import module.base.ModuleTag;

/**
 * Callbacks may arrive in any order and each one is handled on its own; no method depends on an
 * earlier call or on data kept between calls.
 */
public class CallSdkObserverWrapImpl implements ICallSdkObserverWrap {
    /**
     * Set only by the constructor and used by every callback, so it must be non-null before the
     * SDK starts calling in.
     */
    private IModuleContainer mModuleContainer;
    
    public CallSdkObserverWrapImpl(IModuleContainer moduleContainer) {
        mModuleContainer = moduleContainer;
    }
    
    @Override
    public final void onCallMsgSendRequest(String message) {
        LogWriter.info("onCallMsgSendRequest, message:" + message);
        // The signaling text goes out in obj, not in the Bundle, so the push module must read
        // msg.obj as a String.
        Message msg = Message.obtain();
        msg.what = Msg.Push.WS_SIGNALING;
        msg.obj = message;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, msg);
    }
    
    @Override
    public final void onCallException(int callIndex, String exception) {
        LogWriter.warn("onCallException, exception:" + exception);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_EXCEPTION;
        // getData() creates the Bundle on first use, so filling it key by key needs no setData
        // call.
        msg.getData().putString("exception", exception);
        msg.getData().putInt("callIndex", callIndex);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }
    
    @Override
    public final void onCallStateChanged(int callIndex, CallState state, String reason, String meetingId,
                                         String remoteURI, String vcNumber) {
        // state.name() runs before anything is sent, so a null state fails here and no module
        // hears of the change.
        String logMessage = String.format("onCallStateChanged, state:%s, reason:%s, meetingId:%s, remoteURI:%s",
                                          state.name(), reason, meetingId, remoteURI);
        LogWriter.info(logMessage);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_STATE_CHANGED;
        msg.getData().putString("meetingId", meetingId);
        msg.getData().putString("uri", remoteURI);
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putString("reason", reason);
        msg.getData().putSerializable("state", state);
        msg.getData().putString("vcnumber", vcNumber);
        
        // Each of the five recipients gets its own Message from Message.obtain(msg), carrying a
        // copy of the Bundle, so a handler that changes or recycles its message does not affect
        // the others. The obtained template itself is never sent.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, Message.obtain(msg));
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, Message.obtain(msg));
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, Message.obtain(msg));
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.FLOATING_WINDOW_MODULE, Message.obtain(msg));
    }
    
    @Override
    public final void onIncommingCall(int callIndex, CallInfo callInfo) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_INCOMING_CALL;
        // Unlike onConfCall, no "isSvcOrHard" flag is set here, so a receiver reading it with
        // Bundle.getBoolean gets the default false for incoming calls.
        msg.getData().putSerializable("callInfo", callInfo);
        msg.getData().putInt("callIndex", callIndex);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }
    
    @Override
    public final void onConfCall(int callIndex, CallInfo callInfo) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CONF_CALL;
        msg.getData().putSerializable("callInfo", callInfo);
        msg.getData().putInt("callIndex", callIndex);
        // Always true for this path; the same CA_CONF_CALL handler can tell conference calls from
        // incoming ones by this key.
        msg.getData().putBoolean("isSvcOrHard", true);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
        
    }
    
    @Override
    public final void onConfereeStateChanged(int callIndex, CalleeStateInfo calleeStateInfo) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CONFEREE_STATE_CHANGED;
        // The key is "CalleeStateInfo" with an upper-case first letter, unlike the camel-case keys
        // elsewhere, and a reader must match it exactly.
        msg.getData().putSerializable("CalleeStateInfo", calleeStateInfo);
        msg.getData().putInt("callIndex", callIndex);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
        
    }
    
    @Override
    public void onVideoStreamRequested(String sourceId, int width, int height, float framerate) {
        LogWriter.info("onVideoStreamRequested, sourceId:"
                + sourceId
                + ", width:"
                + width
                + ", height:"
                + height
                + ", framerate:" + framerate);
        // A fresh Bundle is built and attached with setData, which replaces any data on the
        // obtained message; the result matches filling getData() directly.
        Bundle data = new Bundle();
        data.putString("sourceId", sourceId);
        data.putInt("width", width);
        data.putInt("height", height);
        data.putFloat("framerate", framerate);

        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_VIDEO_STREAM_REQUESTED;
        msg.setData(data);

        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
    
    @Override
    public void onVideoStreamReleased(String sourceId) {
        LogWriter.info("onVideoStreamReleased, sourceId:" + sourceId);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_VIDEO_STREAM_RELEASED;
        // The release event carries sourceId in obj, while the request event puts it in the Bundle
        // under "sourceId", so the handler reads the two differently.
        msg.obj = sourceId;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
    
    @Override
    public void onAudioStreamRequested(String sourceId) {
        LogWriter.info("onAudioStreamRequested, sourceId:" + sourceId);
        // As with video, the audio request and the received event send sourceId in the Bundle. The
        // released and removed events below send it in obj.
        Bundle data = new Bundle();
        data.putString("sourceId", sourceId);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_REQUESTED;
        msg.setData(data);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }
    
    @Override
    public void onAudioStreamReleased(String sourceId) {
        LogWriter.info("onAudioStreamReleased, sourceId:" + sourceId);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_RELEASED;
        // AUDIO_MODULE is the only receiver of all four audio stream events, which makes it the
        // sole owner of the audio stream bookkeeping.
        msg.obj = sourceId;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }
    
    @Override
    public void onAudioStreamReceived(String sourceId) {
        LogWriter.info("onAudioStreamReceived, sourceId:" + sourceId);
        Bundle data = new Bundle();
        data.putString("sourceId", sourceId);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_RECEIVED;
        msg.setData(data);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }
    
    @Override
    public void onAudioStreamRemoved(String sourceId) {
        LogWriter.info("onAudioStreamRemoved, sourceId:" + sourceId);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_REMOVED;
        msg.obj = sourceId;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }
    
    @Override
    public void onRecordingStateChanged(String controlUri, RecordingState state, String reason) {
        LogWriter.info("onRecordingStateChanged, state:" + state + ", reason is:" + reason);
        Bundle data = new Bundle();
        // RecordingState is stored as a Parcelable, so the reader must fetch it with getParcelable
        // under "state". The enum in onCallStateChanged is stored with putSerializable instead.
        data.putParcelable("state", state);
        data.putString("reason", reason);
        data.putString("controlUri",controlUri);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_RECORDING_STATE_CHANGED;
        msg.setData(data);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
    
    @Override
    public void onCDRReport(ReportEvent event) {
        // All four event getters are called for the log line, so a null event fails here before
        // any module is told.
        LogWriter.info("onCDRReport, event.type:" + event.getCollection() + ", id is:"
                + event.getId() + ", content is:" + event.getContent() + ", details is:" + event.getDetails());
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_REPORT_CALL_EVENT;
        msg.obj = event;
        // The business module gets the original message. The activity proxy gets a copy whose obj
        // points to the same ReportEvent object, so a change to that event by one handler is seen
        // by the other.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }
    
    @Override
    public void onActiveSpeakerChanged(int participantId) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ACTIVE_SPEAKER_CHANGED;
        // Only the participant id is passed; no call index is attached, so receivers cannot tell
        // which call the speaker belongs to from this message.
        msg.getData().putInt("participantId", participantId);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
        
    }

    @Override
    public void onLayoutChanged(LayoutType type, boolean isLandscape, boolean showContent,
                                ArrayList<SDKLayoutInfo> layoutInfos,int participantsCount) {

        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_LAYOUT_CHANGED;
        msg.getData().putBoolean("isLandscape", isLandscape);
        msg.getData().putBoolean("isShowContent", showContent);
        // The layout list goes into the Bundle as a Parcelable ArrayList; the call module reads it
        // under "layoutInfos" and the floating window reads it from its copy.
        msg.getData().putParcelableArrayList("layoutInfos", layoutInfos);
        msg.getData().putInt("participantsCount",participantsCount);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,ModuleTag.CALL_MODULE,msg);
        // The second send uses Message.obtain(msg) so the floating window module does not share
        // the Message instance already handed to the call module.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.FLOATING_WINDOW_MODULE, Message.obtain(msg));
    }
    
    @Override
    public void onHowlingDetected(boolean detected) {
        LogWriter.info("onHowlingDetected, detected:" + detected);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_HOWLING_DETECTED;
        // The flag is sent for both true and false, so the receiver sees both the start and the
        // end of howling.
        msg.getData().putBoolean("howlingDetected", detected);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
    
    @Override
    public void onVideoStatusChange(int videoStatus) {
        LogWriter.info("onVideoStatusChange, videoStatus:" + videoStatus);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_VIDEO_STATUS_CHANGE;
        // videoStatus is passed through as a raw int; its meaning is left to the activity proxy.
        msg.getData().putInt("videoStatus", videoStatus);
        
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
    
    @Override
    public void onEventReport(String reportInfo) {
        // The log line uses the same "onCDRReport" prefix as onCDRReport, so in logs the two
        // callbacks are told apart only by what follows the prefix.
        LogWriter.info("onCDRReport:" + reportInfo);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ON_EVENT_REPORT;
        // The report string rides in obj; both the business module and the activity proxy copy
        // read it from there.
        msg.obj = reportInfo;
        
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE,
                                     Message.obtain(msg));
    }
    
    @Override
    public void onUploadFile(int fileType, String comments) {
        LogWriter.info("onUploadFile: type " + fileType + ", commets:" + comments);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ON_UPLOAD_FILE;
        // Only the business module receives upload requests, keyed as "uploadFileType" and
        // "uploadComments".
        msg.getData().putInt("uploadFileType", fileType);
        msg.getData().putString("uploadComments", comments);
        
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, msg);
    }
    
    @Override
    public void onCallReplace(
        int newCallIndex, int oldCallIndex, CallMode mode,
        String meetingId, String remoteUri) {
        
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_REPLACE;
        // The new call's index goes under the common "callIndex" key, so handlers that look up a
        // call by "callIndex" act on the replacing call; the replaced one is only under
        // "oldCallIndex". For example, replacing call 1 with call 2 gives callIndex=2 and
        // oldCallIndex=1.
        msg.getData().putInt("callIndex", newCallIndex);
        msg.getData().putInt("oldCallIndex", oldCallIndex);
        msg.getData().putString("meetingId", meetingId);
        msg.getData().putString("remoteUri", remoteUri);
        // The mode is stored as a Parcelable under the lower-case key "callmode".
        msg.getData().putParcelable("callmode", mode);
        
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }
    
    @Override
    public void onContentStateChanged(
        int callIndex, int clientId,
        ContentState contentState, String resourceId, String key, String restUrl) {
        
        // key is not written to the log, although all the other arguments are.
        LogWriter.info("onContentStateChanged: state " + contentState
                           + " resourceId " + resourceId
                           + " restUrl " + restUrl
                           + " callIndex " + callIndex
                           + " clientId " + clientId);
        
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CONTENT_STATE_CHANGED;
        // Content fields use a "content" prefix ("contentKey", "contentRestURL",
        // "contentClientId"), but the call index stays under the shared "callIndex" key.
        msg.getData().putParcelable("contentState", contentState);
        msg.getData().putString("contentResourceId", resourceId);
        msg.getData().putString("contentKey", key);
        msg.getData().putString("contentRestURL", restUrl);
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putInt("contentClientId", clientId);
        
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public final void onConfMgmtStateChanged(int callIndex, String operation, boolean parseChairmanMode,
                                             int conferenceRole, boolean chairmanMode, boolean inhibitAudio,
                                             boolean inhibitVideo, boolean inhibitContent)
    {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CONF_MGMT;
        msg.getData().putInt("callIndex", callIndex);
        // The operation string passes through BaseUtils.toStr with "" as its second argument
        // before it is stored under "operation".
        msg.getData().putString("operation", BaseUtils.toStr(operation, ""));
        msg.getData().putBoolean("parse_chairman_mode", parseChairmanMode);
        // Only parseChairmanMode keeps a snake-case key.
        msg.getData().putBoolean("chairmanMode", chairmanMode);
        msg.getData().putInt("confRole", conferenceRole);
        // Keys differ from the parameter names: inhibitAudio maps to "muteDisabled",
        // inhibitVideo to "feccDisabled", inhibitContent to "contentDisabled".
        msg.getData().putBoolean("muteDisabled", inhibitAudio);
        msg.getData().putBoolean("feccDisabled", inhibitVideo);
        msg.getData().putBoolean("contentDisabled", inhibitContent);
        // Only a copy made by Message.obtain(msg) is sent; the message filled above acts as the
        // template.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));
    }

    @Override
    public void onWhiteboardStateChanged(int callIndex, String data, String reason) {
        LogWriter.info("onWhiteboardStateChanged: callIndex " + callIndex +
                " data " + data +
                " reason " + reason);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_WHITE_BOARD_STATE_CHANGED;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putString("whiteboardData", data);
        msg.getData().putString("whiteboardReason", reason);
        // Whiteboard changes go to SHARING_MODULE, the only callback that targets it.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.SHARING_MODULE, Message.obtain(msg));
    }

    @Override
    public void onCallEventReport(int callIndex, CallEventType callEventType, String content) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_EVENT_REPORT;
        msg.getData().putInt("callIndex", callIndex);
        // The event type travels as a Parcelable and the content string under "callContent", next
        // to the usual "callIndex".
        msg.getData().putParcelable("callEventType", callEventType);
        msg.getData().putString("callContent", content);

        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public void onRecordStatusNotification(int callIndex, boolean isRecording, String displayName) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_RECORDING_NOTIFICATION;
        msg.getData().putInt("callIndex", callIndex);
        // isRecording is stored as "isStart" and displayName as "displayname".
        msg.getData().putBoolean("isStart", isRecording);
        msg.getData().putString("displayname", displayName);

        // Recording notifications go to the activity proxy, while onRecordingStateChanged also
        // targets it but uses different keys ("state", "reason", "controlUri").
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE,ModuleTag.ACTIVITY_PROXY_MODULE,msg);
    }


};
