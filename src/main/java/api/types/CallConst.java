/*
 * Holds the string keys that call and conference event callbacks use to read values out of a map.
 * Each constant is an implicitly public static final compile-time constant, so callers compile its
 * text into their own code, and a changed value only reaches them when they are recompiled.
 * Lookups match the exact, case-sensitive text, so a value must stay spelled the way the producing
 * side writes it.
 */
package api.types;

/**
 * 会议不同事件的key值，用于constant cb中获取map中的key值
 */

public interface CallConst {


    String KEY_ADDRESS = "address";

    String KEY_APPEND = "append";
    String KEY_AUDIO_AEC_MODE = "audioAECMode";
    String KEY_AUDIO_AE_DELAY = "audioAEDelay";
    String KEY_AUDIO_AE_FEATURE_MASK = "aeFeatureMask";
    String KEY_AUDIO_EMBEDAEC = "embedAEC";
    String KEY_AUDIO_EVENT = "audioEvent";
    String KEY_AUDIO_SOURCE = "audioSource";
    String KEY_BITS_PER_SAMPLE = "bitsPerSample";
    /**
     * The constant name mentions a buzzer, but the key text is "filePath", so a map lookup must
     * use exactly that text.
     */
    String KEY_BUZZER_NAME = "filePath";
    /**
     * The key text is "isPlay", not a word with "state" in it.
     */
    String KEY_BUZZER_STATE = "isPlay";
    String KEY_CALLEE_STATE_INFO = "CalleeStateInfo";
    /**
     * Uses the same snake_case spelling as the caller_number field that CallInfo.CallerNumberJson
     * reads from its append JSON.
     */
    String KEY_CALLER_NUMBER = "caller_number";
    String KEY_CALLMODE = "callmode";
    String KEY_CALL_CONTENT = "callContent";
    /**
     * The key text is the bare word "content", which is easy to confuse with the other
     * content-prefixed keys.
     */
    String KEY_CALL_EVENT_CONTENT = "content";
    String KEY_CALL_EVENT_TYPE = "callEventType";
    String KEY_CALL_FROM_BG = "callFromBg";
    String KEY_CALL_INDEX = "callIndex";
    String KEY_CALL_INFO = "callInfo";
    /**
     * This key ("isGroupVc") is separate from KEY_GROUP_VC ("group_vc") further down; the two
     * texts do not match each other in a lookup.
     */
    String KEY_CALL_IS_GROUP_VC = "isGroupVc";
    String KEY_CALL_IS_REPLACE = "isReplace";
    String KEY_CALL_IS_SVC_OR_HARD = "isSvcOrHard";
    String KEY_CALL_IS_VIRTUAL_CONFERENCE = "isVirtualConference";
    String KEY_CALL_OTHER = "callOther";
    String KEY_CALL_URILIST = "urilist";
    String KEY_CALL_VIRTUAL_CONFERENCE_NAME = "virtualConferenceName";
    String KEY_CAPTURE_SAMPLERATE = "captureSampleRate";
    String KEY_CHAIRMANMODE = "chairmanMode";
    String KEY_CLIENT_ID = "clientId";
    String KEY_CONFIG = "config";
    String KEY_CONFROLE = "confRole";
    String KEY_CONTENTDISABLE = "contentDisabled";
    String KEY_CONTENT_CLIENT_ID = "contentClientId";
    String KEY_CONTENT_IS_THUMBNAIL = "isThumbnail";
    String KEY_CONTENT_KEY = "contentKey";
    String KEY_CONTENT_RESOURCE_ID = "contentResourceId";
    String KEY_CONTENT_RESTURL = "contentRestURL";
    String KEY_CONTENT_STATE = "contentState";
    String KEY_CONTENT_SUPPORT = "contentSupport";
    String KEY_CONTENT_THUMB_NAIL = "contentThumbNail";
    String KEY_CONTROL_URI = "controlUri";
    String KEY_DEBUG_NOCC = "nocallcontrol";
    String KEY_DEVICE_TYPE = "deviceType";
    String KEY_DISPLAYNAME = "displayname";
    String KEY_ENABLED = "enabled";
    String KEY_EXCEPTION = "exception";
    String KEY_FECCDISABLE = "feccDisabled";
    String KEY_FECC_ANGLE = "angle";
    String KEY_FECC_COMMAND = "command";
    String KEY_FRAMERATE = "framerate";
    String KEY_HEIGHT = "height";
    String KEY_HOWLING_DETECTED = "howlingDetected";
    String KEY_ID = "id";
    String KEY_ISLANDSCAPE = "isLandscape";
    String KEY_IS_MUTE = "isMute";
    String KEY_IS_START = "isStart";
    String KEY_IS_SUCCESS = "isSuccess";
    String KEY_LAYOUTINFOS = "layoutInfos";
    String KEY_LAYOUT_MODE = "layoutMode";
    /**
     * if 0 not show
     * 1 show
     */
    String KEY_LAYOUT_SHOW_CONTENT = "isShowContent";
    String KEY_LOCALTYPE = "localType";
    String KEY_MEDIATYPE = "mediaType";
    String KEY_MEETING_ID = "meetingId";
    String KEY_MESSAGE = "message";
    String KEY_MUTEDISABLE = "muteDisabled";
    String KEY_NAME = "name";
    String KEY_NUM_CHANNELS = "numChannels";
    /**
     * The key text is "layoutOffset", not "offset".
     */
    String KEY_OFFSET = "layoutOffset";
    String KEY_OLD_CALL_INDEX = "oldCallIndex";
    String KEY_OPERATION = "operation";
    // evs
    String KEY_OUT_DRC_GAIN = "outDRCGain";
    //ConfigItems
    String KEY_PARSE_CHAIRMAN_MODE = "parse_chairman_mode";
    String KEY_PARTICIPANTS_COUNT = "participantsCount";
    String KEY_PART_ID = "participantId";
    String KEY_PEERTYPE = "peertype";
    /** (Y)注册账户的电话号码 */
    String KEY_PHONE = "phone";
    String KEY_PREPARE_CALL_RESULT = "prepareCallResult";
    String KEY_REASON = "reason";
    String KEY_RECORD_IS_LOCAL = "isLocal";
    String KEY_REMOTE_NAME = "remoteName";
    String KEY_REMOTE_URI = "remoteUri";
    String KEY_RENDER_SAMPLERATE = "renderSampleRate";
    /**
     * The key text is "videoStreamRequests", not "requests".
     */
    String KEY_REQUESTS = "videoStreamRequests";
    String KEY_ROOM_NUMBER = "roomNumber";
    String KEY_ROOM_PWD = "roomPwd";
    String KEY_SAMPLERATE = "sampleRate";
    String KEY_SHARE_TYPE = "shareType";
    String KEY_SOURCE_ID = "sourceId";
    String KEY_STATE = "state";
    /**
     * 码流类型
     */
    String KEY_STREAM_TYPE = "streamType";
    /**
     * 注册账户的手机号码 (Y)
     */
    String KEY_TEL = "tel";
    /**
     * 上传评论
     */
    String KEY_UPLOAD_COMMENTS = "uploadComments";
    /**
     * 上传文件类型
     */
    String KEY_UPLOAD_FILE_TYPE = "uploadFileType";
    /** 联系人URI (Y) */
    String KEY_URI = "uri";
    String KEY_VALUE = "value";
    /**
     * 点对点会议的会议号(Y)
     */
    String KEY_VC_NUMBER = "vcnumber";
    /**
     * 视频源开启关闭的key
     */
    String KEY_VIDEO_STATUS_CHANGE = "videoStatus";
    String KEY_WHITEBOARD_DATA = "whiteboardData";
    String KEY_WHITEBOARD_REASON = "whiteboardReason";
    String KEY_WIDTH = "width";

    /**
     * Different text from KEY_CALL_IS_GROUP_VC ("isGroupVc"), so a lookup with one never finds a
     * value stored under the other.
     */
    String KEY_GROUP_VC = "group_vc";
}
