/*
 * Turns each ICallSdkWrap operation into a call on a single string-based native entry point. Each
 * method packs its arguments into a HashMap, serializes it with JsonUtil, and hands the text,
 * together with an operation name, to the private invokeSdk helper. That helper logs the request
 * and forwards it to CallSdkJni.invokeSdk. Most argument-less methods pass null instead of JSON.
 * Only getStatistics and prepareCall read the native reply back, and takePictureBySourceId skips
 * the helper and returns raw bytes from the JNI layer. The class keeps no mutable state, so calls
 * share nothing on the Java side.
 */
package module.call.sdk;

import android.log.LogWriter;
import android.utils.Base64Utils;

import api.media.LayoutMode;
import api.types.CallMode;
import api.types.FECCCommand;
import api.types.MediaType;
import api.types.PeerType;
import api.types.VideoStreamRequest;

import com.valvirex.android.api.types.NetworkState;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fenneto.utils.JsonUtil;

import vulture.module.call.sdk.CallSdkJni;

/**
 *
 * vulture sdk wrapper impl
 *
 */
public class CallSdkWrapImpl implements ICallSdkWrap {

    /**
     * Gson type for a JSON object whose values are integers. It is built once and reused by
     * prepareCall to read the reply.
     */
    private static final Type INTEGER_MAP_TYPE = new TypeToken<Map<String, Integer>>() {
    }.getType();

    /**
     * construct a CallSdkWrapImpl object
     */
    protected CallSdkWrapImpl() {

    }

    @Override
    public void notifyCallMsgReceived(String msg) {
        // The raw message is wrapped under the key "message", so the native side receives a JSON
        // object rather than the bare text.
        HashMap<String, String> info = new HashMap<>();
        info.put("message", msg);
        invokeSdk("notifyCallMsgReceived", JsonUtil.toJson(info));
    }

    @Override
    public void notifyCallMsgSendFailed() {
        // Sends no payload, so invokeSdk receives null and does not log this call.
        invokeSdk("notifyCallMsgSendFailed", null);
    }

    @Override
    public void notifyNetworkChanged(NetworkState info) {
        // A null state sends nothing, so the native side is not told about the change at all.
        if (info != null) {
            HashMap<String, Object> netInfo = new HashMap<String, Object>();
            // A missing IP address is sent as an empty string, so the "address" key is always
            // present.
            if (info.getIpAddr() == null) {
                netInfo.put("address", "");
            } else {
                netInfo.put("address", info.getIpAddr());
            }
            String networkTypeKey =  "networkType";
            // Maps the network kind to the integer codes sent to the native side: WIFI gives 1,
            // and a MOBILE network gives 2, 4, 5 or 7 depending on which listed class it reports.
            if (info.getType() == NetworkState.NetworkType.WIFI) {
                netInfo.put(networkTypeKey, 1);
            } else if (info.getType() == NetworkState.NetworkType.MOBILE) {
                if (info.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_3G) {
                    netInfo.put(networkTypeKey, 2);
                } else if (info.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_2G) {
                    netInfo.put(networkTypeKey, 4);
                } else if (info.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_4G) {
                    netInfo.put(networkTypeKey, 5);
                } else if (info.getMobileNetworkClass() == NetworkState.MobileNetworkClass.CLASS_3G_CHINA_MOBILE) {
                    netInfo.put(networkTypeKey, 7);
                }
            }
            // Fallback for every combination not matched above, such as a MOBILE network whose
            // class is not listed. For example, a MOBILE state with an unlisted class ends up
            // sending networkType 0.
            if (!netInfo.containsKey(networkTypeKey)) {
                netInfo.put(networkTypeKey, 0);
            }

            if (info.getSSID() == null) {
                netInfo.put("networkKey", "");
            } else {
                netInfo.put("networkKey", info.getSSID());
            }
            invokeSdk("notifyNetworkChanged", JsonUtil.toJson(netInfo));
        }
    }

    @Override
    public void setConfig(String config) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The config text is stored as a string value under "config", nested in the outer object
        // rather than merged into it.
        map.put("config", config);
        invokeSdk("setConfig", JsonUtil.toJson(map));

    }

    @Override
    public void makeCall(int callIndex, String uri, PeerType peertype, Boolean nocallcontrol,
            CallMode callmode, String tel,String callerNumber, String localType) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("uri", uri);
        map.put("callIndex", callIndex);
        // peertype is sent by its name(), so it must not be null or this throws
        // NullPointerException. callmode, in contrast, is handed to JsonUtil as the enum itself.
        map.put("peertype", peertype.name());
        map.put("nocallcontrol", nocallcontrol);
        map.put("callmode", callmode);
        map.put("tel", tel);
        // The caller number gets its own small JSON object, whose text becomes the string value of
        // "append". For example, callerNumber "100" makes append the text {"caller_number":"100"},
        // while null makes append "".
        String append = null;
        Map<String, String> additionalData = new HashMap<>();
        if (callerNumber != null) {
            additionalData.put("caller_number", callerNumber);
            append = JsonUtil.toJson(additionalData);
        }
        if (append != null) {
            map.put("append", append);
        } else {
            map.put("append", "");
        }
        map.put("localType", localType);
        invokeSdk("makeCall", JsonUtil.toJson(map));

    }

    @Override
    public void holdCall() {
       // Carries no call index and no payload.
       invokeSdk("holdCall", null);
    }

    @Override
    public void resumeCall() {
        invokeSdk("resumeCall", null);
    }

    @Override
    public void dropCall(int callIndex, String reason) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Both the reason and the index go to the native side in one object.
        map.put("reason", reason);
        map.put("callIndex", callIndex);
        invokeSdk("dropCall", JsonUtil.toJson(map));

    }

    @Override
    public void upgradeCall(CallMode mode) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends mode.name(), so mode must not be null.
        map.put("callmode", mode.name());
        invokeSdk("upgradeCall", JsonUtil.toJson(map));

    }

    /**
     * Returns the native reply unchanged; getStatistics and prepareCall are the only callers that
     * use it.
     */
    private String invokeSdk(String apiName, String apiParam) {
        // Logs the operation name and JSON at info level only when there is a payload and it does
        // not contain the substring "crypto". Such payloads, and null ones, are forwarded without
        // a log line.
        if (apiParam!= null && apiParam.indexOf("crypto")< 0) {
            LogWriter.info(String.format("CallSdkWrapImpl->invokeSdk, function:%s, in:%s", apiName, apiParam));
        }
        return CallSdkJni.invokeSdk(apiName, apiParam);
    }

    @Override
    public void shutdownSdk() {
        // No payload; the request is forwarded but not logged.
        invokeSdk("shutdownSdk", null);
    }

    @Override
    public void startRecording(int callIndex, String remoteUri, boolean isLocal) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);
        map.put("remoteUri", remoteUri);
        map.put("isLocal", isLocal);
        // The native operation name here is "requestStartRecording", not the method name.
        invokeSdk("requestStartRecording", JsonUtil.toJson(map));

    }

    @Override
    public void stopRecording(int callIndex, String remoteUri) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);
        // A null remote URI is replaced by the string "-1" before sending.
        if (remoteUri == null) {
            map.put("remoteUri", "-1");
        } else {
            map.put("remoteUri", remoteUri);
        }
        invokeSdk("requestStopRecording", JsonUtil.toJson(map));

    }

    @Override
    public void addOtherCallee(int callIndex, String callerNumber, ArrayList<String> urilist) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);

        // A null list is sent as the string "-1"; otherwise it is serialized as a JSON array, so
        // the field's JSON type depends on the input.
        if (urilist == null) {
            map.put("urilist", "-1");
        } else {
            map.put("urilist", urilist);
        }
        // Builds "append" the same way makeCall does: the caller number nested as JSON text, or ""
        // when absent.
        String append = null;
        Map<String, String> additionalData = new HashMap<>();
        if (callerNumber != null) {
            additionalData.put("caller_number", callerNumber);
            append = JsonUtil.toJson(additionalData);
        }
        if (append != null) {
            map.put("append", append);
        } else {
            map.put("append", "");
        }

        String json = JsonUtil.toJson(map);
        invokeSdk("addOtherCallee", json);

    }

    @Override
    public void cancelAddCallee(int callIndex, ArrayList<String> urilist) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);

        // Same "-1" substitution for a null list as in addOtherCallee.
        if (urilist == null) {
            map.put("urilist", "-1");
        } else {
            map.put("urilist", urilist);
        }
        invokeSdk("cancelAddCallee", JsonUtil.toJson(map));
    }

    @Override
    public Map<String, Object> getStatistics() {
        // A null reply leaves the map null, and null is then returned to the caller.
        String json =  invokeSdk("getStatistics", null);
        Map<String, Object> map = null;
        if (json != null) {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            map = JsonUtil.toObject(json, type);
        }

        // layout statistics arrive Base64 encoded
        String layoutStatistics = "layoutStatistics";
        // Replaces the Base64 text in place with the result of Base64Utils.decode. The value must
        // be a JSON string, otherwise the cast throws ClassCastException.
        if (map != null && map.containsKey(layoutStatistics)) {
            String layoutStatisticsValue = (String) map.get(layoutStatistics);
            if (layoutStatisticsValue != null) {
                map.put(layoutStatistics, Base64Utils.decode(layoutStatisticsValue, ""));
            }
        }

        return map;
    }

    @Override
    public void enableLipSync(boolean enabled) {
        // Each enable switch sends a single boolean under "enabled", differing only in the
        // operation name.
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("enabled", enabled);
        invokeSdk("enableLipSync", JsonUtil.toJson(map));
    }

    @Override
    public void setAudioConfig(String name, int value) {
        // Name and value travel together, so one call sets one audio setting.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("value", value);
        invokeSdk("setAudioConfig", JsonUtil.toJson(map));
    }

    @Override
    public void enableMpDump(boolean enabled) {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("enabled", enabled);
        invokeSdk("enableMpDump", JsonUtil.toJson(map));
    }

    @Override
    public void enableDBA(boolean enabled) {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("enabled", enabled);
        invokeSdk("enableDBA", JsonUtil.toJson(map));
    }
    
    @Override
    public int prepareCall() {
        // The reply must be a JSON object holding an integer callIndex; otherwise the unboxing in
        // the return throws. For example, the reply {"callIndex":3} makes this return 3.
        String json = invokeSdk("prepareCall",  null);
        Map<String, Integer> map = JsonUtil.toObject(json, INTEGER_MAP_TYPE);
        return map.get("callIndex").intValue();
    }

    @Override
    public void answerCall(int callIndex, String peerUri, PeerType peerType, Boolean noCallControl,
            CallMode callMode, Boolean isReplace) {
        // Same key names as makeCall, without tel or append. isReplace is added, and peerType must
        // not be null because name() is called on it.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);
        map.put("uri", peerUri);
        map.put("peertype", peerType.name());
        map.put("nocallcontrol", noCallControl);
        map.put("callmode", callMode);
        map.put("isReplace", isReplace);
        invokeSdk("answerCall", JsonUtil.toJson(map));
    }

    @Override
    public void requestVideoStreams(ArrayList<VideoStreamRequest> request) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The whole request list is serialized as one array under "videoStreamRequests".
        map.put("videoStreamRequests", request);

        invokeSdk("requestVideoStreams", JsonUtil.toJson(map));
    }

    @Override
    public void mute(int callIndex, MediaType mediaType, boolean isMuted) {

        // mediaType is handed to JsonUtil as the enum, next to the mute flag "isMute".
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);
        map.put("mediaType", mediaType);
        map.put("isMute", isMuted);
        invokeSdk("mute", JsonUtil.toJson(map));

    }

    @Override
    public void playBuzzer(int callIndex, boolean isPlay,String ringName) {
        // The call index is not sent, only the sound file path. isPlay picks the operation:
        // "startPlaySound" when true, "stopPlaySound" otherwise.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("filePath", ringName);
        if (isPlay) {
            invokeSdk("startPlaySound", JsonUtil.toJson(map));
        }else {
            invokeSdk("stopPlaySound", JsonUtil.toJson(map));
        }
    }

    @Override
    public void notifyCallEvent(int callIndex, boolean isPlay,String ringName,String remoteUri,String eventType,String content) {
        // Only the call index, remote URI, event type and content go into the payload, sent as
        // "callEventNotify". isPlay and ringName are not included.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);
        map.put("remoteUri", remoteUri);
        map.put("callEventType", eventType);
        map.put("content", content);
        invokeSdk("callEventNotify", JsonUtil.toJson(map));
    }

    @Override
    public void changeCallMode(int callIndex, CallMode callmode) {
        // callmode is given as the enum object; the call index selects the call.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);
        map.put("callmode", callmode);
        invokeSdk("changeCallMode", JsonUtil.toJson(map));

    }

    @Override
    public void setAudioEvent(String audioEvent) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("audioEvent", audioEvent);
        invokeSdk("setAudioEvent", JsonUtil.toJson(map));
    }

    @Override
    public void setAudioFeatures(int audioAECMode, int aeFeatureMask, int audioAEDelay) {
        // The three integers are passed through unchanged under their own names.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("audioAECMode", audioAECMode);
        map.put("aeFeatureMask", aeFeatureMask);
        map.put("audioAEDelay", audioAEDelay);
        invokeSdk("setAudioFeatures", JsonUtil.toJson(map));
    }

    @Override
    public void setAudioDeviceParam(int deviceType, int sampleRate, int numChannels,
            int bitsPerSample) {
        // All four device parameters are sent in one request, not one by one.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("deviceType", deviceType);
        map.put("sampleRate", sampleRate);
        map.put("numChannels", numChannels);
        map.put("bitsPerSample", bitsPerSample);
        invokeSdk("setAudioDeviceParam", JsonUtil.toJson(map));

    }

    @Override
    public void setAudioOutDRCParam(float gain) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The float gain is sent under "outDRCGain".
        map.put("outDRCGain", gain);
        invokeSdk("setAudioOutDRCParam", JsonUtil.toJson(map));
    }

    @Override
    public void setLayoutConfig(LayoutMode mode) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The layout mode enum is serialized by JsonUtil's enum handling.
        map.put("layoutMode", mode);
        invokeSdk("setLayoutConfig", JsonUtil.toJson(map));
    }

    @Override
    public void setLayoutForceTarget(int participantId) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        // Boxed into a map of integers holding only the participant id.
        map.put("participantId", participantId);
        invokeSdk("setLayoutForceTarget", JsonUtil.toJson(map));
    }

    @Override
    public void setLayoutOffset(int offset) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("layoutOffset", offset);
        invokeSdk("setLayoutOffset", JsonUtil.toJson(map));
    }

    @Override
    public void requestLayoutInfo() {
        // No payload, so the request is forwarded without a log line.
        invokeSdk("requestLayoutInfo", null);
    }
    
    @Override
    public void setContentMode(boolean isThumbnail) {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        map.put("isThumbnail", isThumbnail);
        invokeSdk("setContentMode", JsonUtil.toJson(map));
    }

    @Override
    public void farEndHardwareControl(int participantId, FECCCommand command, int angle) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The participant id, FECC command and angle are sent together in one request.
        map.put("participantId", participantId);
        map.put("command", command);
        map.put("angle", angle);

        invokeSdk("farEndHardwareControl", JsonUtil.toJson(map));
    }

    @Override
    public byte[] takePictureBySourceId(String sourceId) {
        // Bypasses invokeSdk, so there is no logging, and the JNI byte array is returned directly.
        return CallSdkJni.takePictureBySourceId(sourceId);
    }

    @Override
    public void notifyCDRResult(boolean status, int id) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The boolean parameter is sent under the key "isSuccess".
        map.put("isSuccess", status);
        map.put("id", id);
        invokeSdk("notifyCDRResult", JsonUtil.toJson(map));
    }

    @Override
    public void saveDump() {
        // Unlike other argument-less calls, this sends the JSON of an empty map rather than null.
        // That passes invokeSdk's null check, so the call is logged.
        invokeSdk("saveDump", JsonUtil.toJson(new HashMap<String, Object>()));
    }
    
    @Override
    public void contentStart(int callIndex) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callIndex", callIndex);
        // clientId and shareType are fixed at 1; contentStop sends the same clientId.
        map.put("clientId", 1);
        map.put("shareType", 1);
        invokeSdk("contentStart", JsonUtil.toJson(map));
    }
    
    @Override
    public void contentStop(int callIndex) {
       HashMap<String, Object> map = new HashMap<String, Object>();
       map.put("callIndex", callIndex);
       map.put("clientId", 1);
        invokeSdk("contentStop", JsonUtil.toJson(map));
    }
    
    @Override
    public void whiteboardStart(int callIndex) {
       // A capacity of 2 is enough for the two keys. whiteboardData is always sent as an empty
       // string.
       HashMap<String, Object> map = new HashMap<String, Object>(2);
       map.put("callIndex", callIndex);
       map.put("whiteboardData", "");
        invokeSdk("whiteboardStart", JsonUtil.toJson(map));
    }

    @Override
    public void whiteboardStop(int callIndex) {
       HashMap<String, Object> map = new HashMap<String, Object>(2);
       // Only the call index is sent to stop the whiteboard.
       map.put("callIndex", callIndex);
        invokeSdk("whiteboardStop", JsonUtil.toJson(map));
    }

    @Override
    public void setContentSupport(boolean support) {
        HashMap<String, Object> map = new HashMap<>(2);
        // A single boolean under "contentSupport" states whether content sharing is supported.
        map.put("contentSupport", support);
        invokeSdk("setContentSupport", JsonUtil.toJson(map));
    }

}
