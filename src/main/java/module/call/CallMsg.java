/*
 * Integer what codes for the messages CallModule posts to its handler, one per request kind; each
 * must stay distinct since the receiver tells requests apart by them.
 */
package module.call;

public class CallMsg {
	
	/**
	 * Values run from 101 to 136 with no constant for 108, 113 or 133, and are not in numeric
	 * order: PREPARE_CALL 114 follows REQUEST_VIDEO_STREAM 115.
	 */
	public final static int MAKE_CALL = 101;
	public final static int HOLD_CALL = 102;
	public final static int RESUME_CALL = 103;
	public final static int DROP_CALL = 104;
	public final static int UPGRADE_CALL = 105;
	public final static int SHUTDOWN_SDK = 106;
	public final static int ENABLE_LIP_SYNC = 107;
	public final static int START_RECORDING = 109;
	public final static int STOP_RECORDING = 110;
	public final static int ENABLE_DBA = 111;
	public final static int ANSWER_CALL = 112;
	public final static int REQUEST_VIDEO_STREAM = 115;
	public final static int PREPARE_CALL = 114;
	public final static int MUTE = 116;
	public final static int CHANGE_CALL_MODE = 117;
	public final static int REQUEST_LAYOUT_INFO = 118;
	public final static int REQUEST_FORCE_LAYOUT = 119;
	public final static int FECC_CONTROL = 120;
	
	/**
	 * CallModule's setDebugConfig posts these dump and test codes.
	 */
	public final static int ENABLE_AUDIO_AE_DUMP = 121;
	public final static int ENABLE_AUDIO_IO_DUMP = 122;
	public final static int ENABLE_AUDIO_CODEC_DUMP = 123;
	public final static int ENABLE_SPEAKER_TEST = 124;
	public final static int CLICK_BUZZER = 125;
	public final static int ENABLE_AUDIO_FEATURE = 126;
	public final static int ENABLE_MP_DUMP = 127;
	public final static int ADD_OTHER = 128;
	public final static int CANCEL_ADDOTHER = 129;
	public final static int ENABLE_NEW_FC = 130;
	public final static int SET_CONTENT_MODE = 131;
	public final static int SDK_DROP_CALL = 132;
	public final static int START_WHITEBOARD = 134;
	public final static int STOP_WHITEBOARD = 135;
	public final static int SET_CONTENT_SUPPORT = 136;
	/**
	 * Private constructor: the class holds constants and cannot be instantiated from outside.
	 */
	private CallMsg() {
	}
	
}
