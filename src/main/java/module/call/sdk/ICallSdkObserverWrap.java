package module.call.sdk;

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

/**
 * Events tied to a call carry its callIndex. The stream callbacks carry only a streamId, and
 * onActiveSpeakerChanged only a speaker index, so those cannot be matched to a call from their
 * arguments alone.
 */
public  interface ICallSdkObserverWrap {


    /**
     * 呼叫进入的回调。
     *
     * @param callIndex 呼叫的索引。
     * @param callInfo  通话相关数据。
     */
    void onIncommingCall(int callIndex, CallInfo callInfo);

    /**
     * IP呼叫Callee开始呼叫后的回调。
     *
     * @param callIndex 呼叫的索引。
     * @param callInfo  通话相关数据。
     */
    void onConfCall(int callIndex, CallInfo callInfo);

    /**
     * 呼叫状态更新
     *
     * @param callIndex     呼叫的索引。
     * @param state         呼叫的状态。
     * @param reason        why the state changed
     * @param meetingId     the meeting's number
     * @param remoteUri     the far end's URI
     * @param vcNumber      passed on as "vcnumber"
     */
    void onCallStateChanged(int callIndex, CallState state,String reason,String meetingId,String remoteUri,String vcNumber);

    /**
     * ConfControl（会议控制）消息的状态
     *
     * @param callIndex         呼叫索引
     * @param operation         the conference control operation
     * @param parseChairmanMode whether the event carried the chairman mode at all
     * @param conferenceRole    passed on as "confRole"
     * @param chairmanMode      whether chairman mode is on
     * @param inhibitAudio      passed on as "muteDisabled"
     * @param inhibitVideo      passed on as "feccDisabled"
     * @param inhibitContent    passed on as "contentDisabled"
     */
    void onConfMgmtStateChanged(int callIndex, String operation, boolean parseChairmanMode,
                                int conferenceRole, boolean chairmanMode,
                                boolean inhibitAudio, boolean inhibitVideo,
                                boolean inhibitContent);

    /**
     * 通知参会人的状态。
     *
     * @param callIndex 呼叫索引
     * @param stateInfo 被叫状态信息。
     */
    void onConfereeStateChanged(int callIndex, CalleeStateInfo stateInfo);

    /**
     * 内容共享状态
     *
     * @param callIndex 呼叫索引
     * @param clientId  客户端 id
     * @param state     当前内容共享状态变化（活动状态、休息等）。
     * @param resourceId the shared content's resource id
     * @param key       the presentation password
     * @param restUrl   the content's REST URL
     */
    void onContentStateChanged(int callIndex, int clientId, ContentState state, String resourceId,
                               String key, String restUrl);

    /**
     * 白板状态
     * 开启或者关闭标注
     * @param callIndex 呼叫索引
     * @param data      白板状态
     * @param reason    why the state changed
     */
    void onWhiteboardStateChanged(int callIndex, String data, String reason);

    /**
     * 呼叫替换。
     *
     * @param newCallIndex  新呼叫的索引。
     * @param oldCallIndex  the index of the call being replaced
     * @param mode          新呼叫的呼叫类型。
     * @param meetingId     呼叫的号码。
     * @param remoteUri     the far end's URI
     */
    void onCallReplace(int newCallIndex, int oldCallIndex, CallMode mode,
                       String meetingId, String remoteUri);

    /**
     * 当前发言人改变
     * @param participantId 发言人索引
     */
    void onActiveSpeakerChanged(int participantId);

    /**
     * ConfMgmt（会议控制）消息的状态，异常状态(收到或发送一个ConfMgmt（会议控制）消息异常。)
     *
     * @param callIndex 呼叫索引
     * @param message   收到或发送一个ConfMgmt（会议控制）消息异常信息
     */
    void onCallException(int callIndex, String message);

    /**
     * 发送Call事件通知。
     * @param callIndex   当前呼叫的索引。
     * @param eventType   事件类型。
     * @param content     the event's content
     */
    void onCallEventReport(int callIndex,CallEventType eventType, String content);

    /**
     * 录制状态变化通知
     * @param callIndex 呼叫索引
     * @param isRecording whether recording started (true) or stopped
     * @param displayName passed on as "displayname"
     */
    void onRecordStatusNotification(int callIndex, boolean isRecording, String displayName);

    /**
     * 音频 stream 请求
     * @param streamId  stream id
     */
    void onAudioStreamRequested(String streamId);

    /**
     * 音频 stream 移除
     * @param streamId  stream id
     */
    void onAudioStreamRemoved(String streamId);

    /**
     * 音频 stream 收到
     * @param streamId  stream id
     */
    void onAudioStreamReceived(String streamId);

    /**
     * 音频 stream 释放
     * @param streamId  stream id
     */
    void onAudioStreamReleased(String streamId);
    /**
     * 视频 stream 请求
     * @param streamId  stream id
     * @param width     stream视频的宽
     * @param height    stream视频的高
     * @param frameRate stream视频的帧率
     */
    void onVideoStreamRequested(String streamId, int width, int height, float frameRate);

    /**
     * 视频 stream 释放
     * @param streamId  stream id
     */
    void onVideoStreamReleased(String streamId);

    /**
     * 有啸叫检测
     * @param isHowling 是否有啸叫
     */
    void onHowlingDetected(boolean isHowling);

    /**
     * 视频状态改变通知
     * @param videoStatus the new video status
     */
    void onVideoStatusChange(int videoStatus);

    /**
     * 发送event事件通知
     * 例如发送disconnect事件
     *
     * @param recommendEvent event事件
     */
    void onEventReport(String recommendEvent);

    /**
     * 文件上传
     *
     * @param fileType the type of file to upload
     * @param comments passed on as "uploadComments"
     */
    void onUploadFile(int fileType,String comments);

    /**
     * 发送callMsg
     * @param msg msg json
     */
    void onCallMsgSendRequest(String msg);

    /**
     * Layout update. layout is the new type, isContent and isFull are separate flags, and infos
     * holds SDKLayoutInfo entries. count arrives as its own argument and is not taken from infos
     * here.
     */
    void onLayoutChanged(LayoutType layout, boolean isContent, boolean isFull,
                         ArrayList<SDKLayoutInfo> infos, int count);

    /**
     * A call detail record delivered as a ReportEvent. The wrapper's notifyCDRResult sends a
     * success flag and an integer id to the SDK.
     */
    void onCDRReport(ReportEvent cdrData);

    /**
     * Identifies the call by controlUri, not by callIndex. onRecordStatusNotification reports
     * recording with a callIndex and a start flag instead, so code handling recording state may
     * need to follow both.
     */
    void onRecordingStateChanged(String controlUri, RecordingState state, String reason);
}
