/*
 * Wraps the StatService analytics calls in static methods that send nothing until init has
 * succeeded, and holds the string keys and action names that callers pass in as event names. init
 * keeps the context in a weak reference, turns off debug output and automatic exception capture,
 * then starts the service and a new session. Only after that does it set the shared initSuccess
 * flag, which every tracking method checks first. Each tracking call builds a Properties map with
 * a single entry, action mapped to a value, and sends it under the given event key.
 */
package android.utils;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;
import java.util.Properties;
import java.util.logging.Logger;

public class MtaSDKWrapper {

	private static final Logger	LOGGER			= Logger.getLogger(MtaSDKWrapper.class.getName());
	/**
	 * Held weakly so the wrapper does not keep the context alive; each tracking call dereferences
	 * it again when it sends.
	 */
	private static WeakReference<Context> mContextRef;
	/**
	 * Set only by a successful init and never cleared, so a later init call with bad arguments
	 * still returns true.
	 */
	private static boolean		initSuccess	= false;

	/**
	 * Returns the current ready state rather than the result of this call alone, because the
	 * rejected-argument path returns the existing flag.
	 */
	public static boolean init(Context context, String appkey) {

		// A null context, a null appkey or an empty appkey skips all library calls.
		if (context == null || appkey == null || appkey.equalsIgnoreCase("")) {
			LOGGER.warning("appkey  or context is null, MtaSDK init failed, " + context + ", " + appkey);
			return initSuccess;
		}
		mContextRef = new WeakReference<Context>(context);
		// Both settings are applied before the service starts, so they cover the first session.
		StatConfig.setDebugEnable(false);
		StatConfig.setAutoExceptionCaught(false);

		/* 初始化并启动MTA */
		StatService.startStatService(mContextRef.get(), appkey, "1.8.0");
		// Runs after startStatService, so the new session belongs to the service that was just
		// started.
		StatService.startNewSession(mContextRef.get());

		// Set last, so tracking calls stay no-ops if any earlier library call throws.
		initSuccess = true;
		return initSuccess;
	}

	public static void trackCustomKVEvent(String key, String action) {

		// Uses the literal "action" as the value. For example, trackCustomKVEvent(KEY_CALL_MODE,
		// ACTION_DIAL_OUT) sends {dail_out_from_H=action} under "call_mode".
		trackCustomKVEvent(key, action, "action");
	}

	public static void trackCustomKVEvent(String key, String action, String actionValue) {

		// Calls made before init are logged and dropped, not queued.
		if (!initSuccess) {
			LOGGER.warning(" MtaSDK is not init");
			return;
		}

		Properties prop = new Properties();
		// Properties rejects null keys and values with a NullPointerException, so action and
		// actionValue must be non-null.
		prop.setProperty(action, actionValue);
		StatService.trackCustomKVEvent(mContextRef.get(), key, prop);
	}

	public static void trackCustomBeginKVEvent(String keyaction) {

		// The single string is used as both the event key and the action. For example, "recording"
		// sends {recording=action} under the key "recording".
		trackCustomBeginKVEvent(keyaction, keyaction);
	}

	public static void trackCustomBeginKVEvent(String key, String action) {

		if (!initSuccess) {
			LOGGER.warning(" MtaSDK is not init");
			return;
		}

		Properties prop = new Properties();
		// Begin and end events always carry the fixed value "action", so matching begin and end
		// calls build identical maps.
		prop.setProperty(action, "action");
		StatService.trackCustomBeginKVEvent(mContextRef.get(), key, prop);
	}

	public static void trackCustomEndKVEvent(String keyaction) {

		// Mirrors the one-argument begin form, so passing the same string to both builds the same
		// key and map.
		trackCustomEndKVEvent(keyaction, keyaction);
	}

	public static void trackCustomEndKVEvent(String key, String action) {

		if (!initSuccess) {
			LOGGER.warning(" MtaSDK is not init");
			return;
		}

		Properties prop = new Properties();
		prop.setProperty(action, "action");
		StatService.trackCustomEndKVEvent(mContextRef.get(), key, prop);
	}

	/**
	 * Event key constants, passed as the key argument; the ACTION_ constants that follow fill the
	 * property name.
	 */
	public final static String		KEY_IVR_CLICK	= "ivr";

	/**
	 * Each name joins who or what acted, by app or by user, with the flow it came from, register
	 * or resetpwd, and is paired with KEY_IVR_CLICK.
	 */
	public final static String	ACTION_IVR_PROMOTED_BY_APP_FROM_REGISTER	= "ivr_promoted_by_app_from_register";
	public final static String	ACTION_IVR_PROMOTED_BY_APP_FROM_RESETPWD	= "ivr_promoted_by_app_from_resetpwd";
	public final static String	ACTION_IVR_PROMOTED_BY_USER_FROM_REGISTER	= "ivr_promoted_by_user_from_register";
	public final static String	ACTION_IVR_PROMOTED_BY_USER_FROM_RESETPWD	= "ivr_promoted_by_user_from_resetpwd";
	public final static String	ACTION_IVR_CONFIRMED_BY_APP_FROM_REGISTER	= "ivr_confirmed_by_app_from_register";
	public final static String	ACTION_IVR_CONFIRMED_BY_APP_FROM_RESETPWD	= "ivr_confirmed_by_app_from_resetpwd";
	public final static String	ACTION_IVR_CONFIRMED_BY_USER_FROM_REGISTER	= "ivr_confirmed_by_user_from_register";
	public final static String	ACTION_IVR_CONFIRMED_BY_USER_FROM_RESETPWD	= "ivr_confirmed_by_user_from_resetpwd";
	public final static String	ACTION_IVR_CANCELLED_BY_APP_FROM_REGISTER	= "ivr_cancelled_by_app_from_register";
	public final static String	ACTION_IVR_CANCELLED_BY_APP_FROM_RESETPWD	= "ivr_cancelled_by_app_from_resetpwd";
	public final static String	ACTION_IVR_CANCELLED_BY_USER_FROM_REGISTER	= "ivr_cancelled_by_user_from_register";
	public final static String	ACTION_IVR_CANCELLED_BY_USER_FROM_RESETPWD	= "ivr_cancelled_by_user_from_resetpwd";

	public final static String		KEY_FECC_LONG_CLICK		= "fecc_long_click";
	public final static String		KEY_FECC_SHORT_CLICK	= "fecc_short_click";
	public final static String		KEY_BUZZER_CLICK		= "buzzer_click";
	public final static String		KEY_DOUBLE_CLICK_FECC	= "double_click_fecc";
	public final static String		KEY_EXP_PUB_NEMO		= "exp_pub_nemo";

	/**
	 * Several action strings, such as ACTION_RECORDING and ACTION_CALL_DURATION, equal their key
	 * strings, so the sent key and property name match.
	 */
	public final static String		ACTION_FECC				= "fecc";
	public final static String		ACTION_HORIZONTAL_OBSERVER = "Horizontal_observer";
	public final static String		ACTION_VERTICAL_OBSERVER = "Vertical_observer";

	public final static String		KEY_SWITCH_CAMERA		= "switch_camera_click";
	public final static String		ACTION_SWITCH_CAMERA_CLICK = "switch_camera";
	public final static String		ACTION_BUZZER_CLICK		= "buzzer";

	public final static String		KEY_RECORDING_CLICK		= "recording";
	public final static String		ACTION_RECORDING		= "recording";

	public final static String		KEY_VIDEO_MUTE_CLICK	= "video_mute_click";
	public final static String		KEY_AUDIO_MUTE_CLICK	= "audio_mute_click";
	public final static String		ACTION_VIDEO_MUTE		= "video_mute";
	public final static String		ACTION_AUDIO_MUTE		= "audio_mute";

	public final static String		KEY_ADD_NEMO_FROM_MENU	= "add_nemo_by_nemu";
	public final static String		KEY_ADD_NEMO_FROM_MAIN	= "add_nemo_by_main";
	public final static String		KEY_ADD_NEMO_FROM_NOT_HANDY	= "add_nemo_by_not_handy";
	public final static String		ACTION_ADD_NEMO				= "add_nemo";

	public final static String		KEY_CALL_MODE			= "call_mode";
	public final static String		KEY_HANG_OUT			= "hang_out";
	public final static String		KEY_INVITE_BY_SMS		= "invite_by_sms";

	public final static String		ACTION_DIAL_IN_SOFT		= "dail_in_from_S";
	public final static String		ACTION_DIAL_IN_HARD		= "dail_in_from_H";
	public final static String		ACTION_DIAL_OUT			= "dail_out_from_H";
	public final static String		ACTION_DIAL_OUT_VERTICAL= "dail_out_from_V";
	public final static String		ACTION_DIAL_OUT_CONTACT	= "dail_out_from_C";
	public final static String		ACTION_DIAL_IN_REJECT	= "dail_in_R";
	public final static String		KEY_CALL_DURATION		= "call_duration";
	public final static String		ACTION_CALL_DURATION	= "call_duration";

	public final static String		KEY_NEW_FEATURE			= "new_feature";
	public final static String		ACTION_SHOW_NEW_FEATURE	= "show_new_feature";

	/**
	 * The nested interface only groups string constants under one name and declares no methods.
	 */
	public interface ShareSucceed {
		public final static String	SNAPSHOT_WECHAT_MOMENT		= "snapshot_wechat_moment";
		public final static String	SNAPSHOT_WECHAT_FRIEND		= "snapshot_wechat_friend";
		public final static String	SNAPSHOT_WEIBO				= "snapshot_weibo";
		public final static String	VIDEO_WECHAT_MOMENT			= "video_wechat_moment";
		public final static String	VIDEO_WECHAT_FRIEND			= "video_wechat_friend";
	}

	public final static String		KEY_INVITE_BY_WEIXIN	= "invite_by_weixin";
	public final static String		KEY_SHARE_SUCCEED		= "share_succeed";
	public final static String		ACTION_INVITE_FRIEND	= "invite_friend";

	public final static String		KEY_SET_FAVORITY		= "set_favority";
	public final static String		ACTION_SET_FAVORITY		= "set_favority";

	public final static String		ACTION_EXP_NEMO			= "exp_nemo";

	public final static String		NEMO_IS_OBSERVED		= "nemo_is_observed";

	public final static String		KEY_AI_SETTING			= "ai_setting";

	/**
	 * Action names for individual settings, grouped after KEY_AI_SETTING.
	 */
	public final static String		ACTION_AI_AUTORECORD			= "ai_auto_recording";
	public final static String		ACTION_AI_ALLOW_STRANGER		= "ai_allow_stranger";
	public final static String		ACTION_AI_WEATHERFORECAST		= "ai_weatherforecast";
	public final static String		ACTION_AI_SILENCE				= "ai_silence";
	public final static String		ACTION_AI_FACE_TRACKING		= "ai_face_tracking";
	public final static String		ACTION_AI_ALLOW_CONTACT_AUTOANSWER			= "ai_allow_contact_autoanswer";

	public final static String		ACTION_CONTENT_SHARING			= "content_sharing";

	/**
	 * Holds the property values for ACTION_NON_WIFI, used the same way as ShareSucceed.
	 */
	public interface NonWifi {
		public final static String	OBSERVER	= "observer";
		public final static String	CALL		= "call";
	}

	public final static String		ACTION_NUMBER_PARTY		= "number_party";

	public final static String		ACTION_NON_WIFI			= "non_wifi";			// when non-wifi, do action
}
