package module.call.sdk;

import api.media.LayoutMode;
import api.types.CallMode;
import api.types.FECCCommand;
import api.types.MediaType;
import api.types.PeerType;
import api.types.VideoStreamRequest;

import com.valvirex.android.api.types.NetworkState;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * vulture sdk wrapper interface
 *
 */
public interface ICallSdkWrap {
    /**
     * send call msg received message
     *
     * @param msg message
     */
    void notifyCallMsgReceived(String msg);

    /**
     * notify the onCallMsgSendFailed to sdk
     */
    void notifyCallMsgSendFailed();

    /**
     * notify the network change
     *
     * @param info network state
     */
    void notifyNetworkChanged(NetworkState info);

    /**
     * set config.
     *
     * @param config config
     */
    void setConfig(String config);

    /**
     * make a call
     */
    void makeCall(int callIndex, String uri, PeerType peertype, Boolean nocallcontrol,
            CallMode callmode, String tel,String callerNumber, String localType);

    /**
     * holdCall
     */
    void holdCall();

    /**
     * resumeCall
     */
    void resumeCall();

    /**
     * dropCall
     */
    void dropCall(int callIndex, String reason);

    /**
     * upgradeCall
     */
    void upgradeCall(CallMode mode);

    /**
     * shutdown sdk
     */
    void shutdownSdk();

    /**
     * start recording
     * @param callIndex call index
     * @param remoteUri remote uri
     * @param isLocalRecord local record or not
     */
    void startRecording(int callIndex, String remoteUri, boolean isLocalRecord);

    /**
     * stop Recording
     * @param callIndex callIndex
     * @param remoteUri remote uri
     */
    void stopRecording(int callIndex, String remoteUri);

    /**
     * 添加到会议电话
     *
     * @param callIndex 呼叫的索引。
     */
    void addOtherCallee(int callIndex,String callerNumber, ArrayList<String> urilist);

    /**
     * 取消add电话
     *
     * @param callIndex 呼叫的索引。
     */
    void cancelAddCallee(int callIndex, ArrayList<String> urilist);

    /**
     * 获取sdk统计信息
     */
    Map<String, Object> getStatistics();

    /**
     * enable lipsync
     * @param enabled yes or no
     */
    void enableLipSync(boolean enabled);

    /**
     * set Audio Config
     * @param name name
     * @param value value
     */
    void setAudioConfig(String name, int value);

    /**
     * enable media process dump
     * @param enabled yes or no
     */
    void enableMpDump(boolean enabled);

    /**
     * Enable dynamic buffer adjustment
     * @param enabled yes or no
     */
    void enableDBA(boolean enabled);

    /**
     * prepare call
     * return index
     */
    int prepareCall();

    /**
     * answer call
     * @param callIndex call index
     * @param peerUri peer uri
     * @param peerType peer type
     * @param noCallControl no call control
     * @param callMode callmode
     * @param isReplace replace old call or not
     */
    void answerCall(int callIndex, String peerUri, PeerType peerType, Boolean noCallControl,
            CallMode callMode, Boolean isReplace);

    /**
     * requestVideoStreams
     * @param request video stream requests
     */
    void requestVideoStreams(ArrayList<VideoStreamRequest> request);

    /**
     * mute
     * @param callIndex call index
     * @param mediaType media type
     * @param isMuted mute or not
     */
    void mute(int callIndex, MediaType mediaType, boolean isMuted);

    /**
     * playBuzzer
     * @param ringName ring file path
     */
    void playBuzzer(int callIndex, boolean isPlay,String ringName);

    /**
     * notifyCallEvent
     * @param callIndex call index
     * @param eventType event type
     * @param content content
     */
    void notifyCallEvent(int callIndex, boolean isPlay,String ringName,String remoteUri,String eventType,String content);

    /**
     * changeCallMode
     * @param callIndex call index
     * @param callmode call mode
     */
    void changeCallMode(int callIndex, CallMode callmode);

    /**
     * setAudioEvent
     * @param audioEvent audio event
     */
    void setAudioEvent(String audioEvent);

    /**
     * setAudioFeatures
     * @param audioAECMode AEC MODE
     * @param aeFeatureMask aeFeatureMask
     * @param audioAEDelay delay
     */
    void setAudioFeatures(int audioAECMode, int aeFeatureMask, int audioAEDelay);
    /**
     * Set device audio parameters
     *
     * @param deviceType  device type
     * @param sampleRate  sample rate
     * @param numChannels num channels
     * @param bitsPerSample bits per sample
     */
    void setAudioDeviceParam(int deviceType, int sampleRate, int numChannels,
            int bitsPerSample);

    /**
     * Set audio outdrc
     *
     * @param gain gain
     */
    void setAudioOutDRCParam(float gain);

    /**
     * Set device layout config
     *
     * @param mode layout mode
     */
    void setLayoutConfig(LayoutMode mode);

    /**
     * Set device layout force target
     *
     * @param participantId participant id
     */
    void setLayoutForceTarget(int participantId);

    /**
     * Set device layout offset
     *
     * @param offset layout offset
     */
    void setLayoutOffset(int offset);

    /**
     * request LayoutInfo
     */
    void requestLayoutInfo();

    /**
     * setContentMode
     *
     * @param isThumbnail thumbnail or not
     */
    void setContentMode(boolean isThumbnail);

    /**
     * 远端设备控制。
     *
     * @param participantId participant id
     * @param farCmd    FECC Command
     */
    void farEndHardwareControl(int participantId, FECCCommand farCmd, int angle);

    /**
     * take picture
     *
     * @param sourceId source id
     */
    public byte[] takePictureBySourceId(String sourceId);

    /**
     * notify cdrResult
     * @param cdrResult cdrResult
     */
    void notifyCDRResult(boolean cdrResult, int id);

    /**
     * save dump
     *
     */
    void saveDump();
    /**
     * VNP内容共享发送
     *
     * @param callIndex 呼叫的索引。
     */
    void contentStart(int callIndex);
    /**
     * VNP内容共享停止
     *
     * @param callIndex 呼叫的索引。
     */
    void contentStop(int callIndex);

    /**
     * VNP白板共享发送.
     *
     * @param callIndex 呼叫的索引。
     */
    void whiteboardStart(int callIndex);

    /**
     * VNP白板共享停止
     *
     * @param callIndex 呼叫的索引。
     */
    void whiteboardStop(int callIndex);

    /**
     * set media capability
     * like support for content
     *
     * @param contentSupport content supported or not
     */
    void setContentSupport(boolean contentSupport);
}
