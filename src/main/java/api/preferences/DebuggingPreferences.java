/*
 * Reads and writes debug and media tuning settings in a private SharedPreferences file named from
 * the app package plus a fixed suffix. Each setting is a getter and setter pair over one key,
 * except isEnableDebugging. Getters fall back to a default when the key was never written, and
 * setters write through commit, which blocks until the value is on disk. The only state held is
 * the preferences handle, so instances built on the same context see the same stored values.
 */
package api.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.valvirex.core.util.CommonDef;

public class DebuggingPreferences {

	/**
	 * Defaults returned by the getters when their key is absent; for example, getCallRate gives
	 * 512 on a fresh install.
	 */
	public static final int DEFAULT_CALL_RATE = 512;
	public static final boolean DEFAULT_ENABLE_DBA = true;
	public static final boolean DEFAULT_ENABLE_ICE = true;
	public static final boolean DEFAULT_ENABLE_TEL = false;
	public static final boolean DEFAULT_ENABLE_AUTOTEST = false;
	public static final String DEFAULT_STUN_SERVER = "";
	public static final int DEFAULT_ICE_RTO = 500;
	public static final int DEFAULT_ICE_RC = 5;
	public static final int DEFAULT_ICE_RM = 16;

	public static final int DEFAULT_FRAME_RATE = 15;
	public static final String DEFAULT_MAX_RESOLUTION = "320_180";
	public static final String DEFAULT_MAX_RESOLUTION_RX = "640_360";
	public static final String DEFAULT_MAX_RESOLUTION_NEMO_OMAP = "1280_720";
	public static final String DEFAULT_MAX_RESOLUTION_NEMO_SVC = "640_360";

	private static final String SETTING_DEBUGGING_FILE_SUFFIX = "_debugging_preferences";

	public static final String CALL_MODE_AUDIO_CONTENT_ONLY = "AUDIO_CONTENT_ONLY";
	public static final String CALL_MODE_AUDIO_ONLY = "AUDIO_ONLY";
	public static final String CALL_MODE_AUDIO_VIDEO = "AUDIO_VIDEO";

	/**
	 * Each key must stay unique within the file, since two settings sharing a key would overwrite
	 * each other. Its stored type must also match its getter: getInt on a boolean entry throws
	 * ClassCastException.
	 */
	public static final String CALL_RATE = "call_rate";
	public static final String ENABLE_DBA = "enable_dba";
	public static final String ENABLE_ICE = "enable_ice";
	public static final String ENABLE_TEL = "enable_tel";

	public static final String ENABLE_AUTOTEST = "enable_automation_test";
	public static final String AUTOTEST_ROOMID = "autotest_room_id";
	public static final String ICE_STUN_SERVER = "ice_stun_server";
	public static final String ICE_RTO = "ice_rto";
	public static final String ICE_RC = "ice_rc";
	public static final String ICE_RM = "ice_rm";
	public static final String PUSH_MODULE_ACTIVE = "push_module_active";
	public static final String AUTO_ANSWER = "auto_answer";

	public static final String ENABLE_LIP_SYNC = "enable_lip_sync";

	public static final String ENABLE_AEC = "enable_aec";

	public static final String ENABLE_AUDIO_AE_DUMP = "enable_audio_ae_dump";
	public static final String ENABLE_AUDIO_IO_DUMP = "enable_audio_io_dump";
	public static final String ENABLE_AUDIO_CODEC_DUMP = "enable_audio_codec_dump";
	public static final String ENABLE_SPEAKER_TEST = "enable_speaker_test";
    public static final String USING_OPENSLES = "using_opensles_default";
	public static final String CAP_AUDIO_SOURCE = "cap_audio_source";
	public static final String CAP_SAMPLE_RATE = "cap_sample_rate";
	public static final String PLAY_STREAM_TYPE = "play_stream_type";
	public static final String PLAY_SAMPLE_RATE = "play_sample_rate";
	public static final String OUT_DRC_GAIN = "out_drc_gain";
	public static final String AUDIO_MODE = "audio_mode";

    public static final String ENABLE_NEW_FC = "enable_new_fc";

	/**
	 * Private, unlike the other keys, so this setting is reached only through isEnableEventReport
	 * and setEnableEventReport.
	 */
	private static final String ENABLE_EVENT_REPORT = "enable_event_report";

	private SharedPreferences preferences;

	/**
	 * The file name is the package name with the suffix appended; package com.example.app gives
	 * com.example.app_debugging_preferences.
	 */
	public DebuggingPreferences(Context ctx) {
		String sharedPrefsFile = ctx.getPackageName().concat(SETTING_DEBUGGING_FILE_SUFFIX);
		this.preferences = ctx.getSharedPreferences(sharedPrefsFile, Context.MODE_PRIVATE);
	}

	/**
	 * Comes from CommonDef.isDebuggable rather than this file, so it has no setter and nothing
	 * stored can change it.
	 */
	public boolean isEnableDebugging() {
		return CommonDef.isDebuggable();
	}

	public int getCallRate() {
		return preferences.getInt(CALL_RATE, DEFAULT_CALL_RATE);
	}

	public void setCallRate(int callRate) {
		// commit writes synchronously and returns only after the disk write, so calling any setter
		// here on the main thread blocks it.
		preferences.edit().putInt(CALL_RATE, callRate).commit();
	}

	public boolean isEnableDBA() {
		return preferences.getBoolean(ENABLE_DBA, DEFAULT_ENABLE_DBA);
	}

	public void setEnableDBA(boolean enableDBA) {
		preferences.edit().putBoolean(ENABLE_DBA, enableDBA).commit();
	}

	public boolean isEnableICE() {
		return preferences.getBoolean(ENABLE_ICE, DEFAULT_ENABLE_ICE);
	}

	public void setEnableICE(boolean enableICE) {
		preferences.edit().putBoolean(ENABLE_ICE, enableICE).commit();
	}

	public boolean isEnableTel() {
		return preferences.getBoolean(ENABLE_TEL, DEFAULT_ENABLE_TEL);

	}

	public void setEnableTel(boolean enableTEL) {
		preferences.edit().putBoolean(ENABLE_TEL, enableTEL).commit();
	}

	public boolean isEnableAutoTest() {
		return preferences.getBoolean(ENABLE_AUTOTEST, DEFAULT_ENABLE_AUTOTEST);

	}

	public void setEnableAutoTest(boolean enable) {
		preferences.edit().putBoolean(ENABLE_AUTOTEST, enable).commit();
	}
	public int getAutoTestRoomId() {
		// Room id 0 is returned when none has been stored.
		return preferences.getInt(AUTOTEST_ROOMID, 0);
	}
	public void setAutoTestRoomId(int roomid) {
		preferences.edit().putInt(AUTOTEST_ROOMID, roomid).commit();
	}

	public String getIceStunServer() {
		return preferences.getString(ICE_STUN_SERVER, DEFAULT_STUN_SERVER);
	}

	public void setIceStunServer(String iceStunServer) {
		preferences.edit().putString(ICE_STUN_SERVER, iceStunServer).commit();
	}

	/**
	 * The ICE retransmit settings default to 500, 5 and 16 for rto, rc and rm respectively.
	 */
	public int getIceRto() {
		return preferences.getInt(ICE_RTO, DEFAULT_ICE_RTO);
	}

	public void setIceRto(int iceRto) {
		preferences.edit().putInt(ICE_RTO, iceRto).commit();
	}

	public int getIceRc() {
		return preferences.getInt(ICE_RC, DEFAULT_ICE_RC);
	}

	public void setIceRc(int iceRc) {
		preferences.edit().putInt(ICE_RC, iceRc).commit();
	}

	public int getIceRm() {
		return preferences.getInt(ICE_RM, DEFAULT_ICE_RM);
	}

	public void setIceRm(int iceRm) {
		preferences.edit().putInt(ICE_RM, iceRm).commit();
	}

	public boolean isPushModuleActive() {
		return preferences.getBoolean(PUSH_MODULE_ACTIVE, false);
	}

	public void setPushModuleActive(boolean active) {
		preferences.edit().putBoolean(PUSH_MODULE_ACTIVE, active).commit();
	}

	public boolean isAutoAnswer() {
		return preferences.getBoolean(AUTO_ANSWER, false);
	}

	public void setAutoAnswer(boolean autoAnswer) {
		preferences.edit().putBoolean(AUTO_ANSWER, autoAnswer).commit();
	}

	public boolean isEnableLipSync() {
		// Lip sync, AEC, the new FC flag and event reporting default to true, so they stay on
		// until false is stored; the dump and speaker test flags default to false.
		return preferences.getBoolean(ENABLE_LIP_SYNC, true);
	}

	public void setEnableLipSync(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_LIP_SYNC, enabled).commit();
	}

	public boolean isEnableAEC() {
		return preferences.getBoolean(ENABLE_AEC, true);
	}

	public void setEnableAEC(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_AEC, enabled).commit();
	}

	public boolean isEnableAudioAEDump() {
		return preferences.getBoolean(ENABLE_AUDIO_AE_DUMP, false);
	}

	public void setEnableAudioAEDump(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_AUDIO_AE_DUMP, enabled).commit();
	}

	public boolean isEnableAudioIODump() {
		return preferences.getBoolean(ENABLE_AUDIO_IO_DUMP, false);
	}

	public void setEnableAudioIODump(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_AUDIO_IO_DUMP, enabled).commit();
	}

	public boolean isEnableAudioCodecDump() {
		return preferences.getBoolean(ENABLE_AUDIO_CODEC_DUMP, false);
	}

	public void setEnableAudioCodecDump(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_AUDIO_CODEC_DUMP, enabled).commit();
	}

	public int getCapAudioSource() {
		// The capture source defaults to MediaRecorder.AudioSource.VOICE_RECOGNITION; any stored
		// int is returned as is.
		return preferences.getInt(CAP_AUDIO_SOURCE, MediaRecorder.AudioSource.VOICE_RECOGNITION);
	}

	public void setCapAudioSource(int audioSource) {
		preferences.edit().putInt(CAP_AUDIO_SOURCE, audioSource).commit();
	}

	public int getCapSampleRate() {
		// Capture and playback sample rates both default to 16000 and are stored separately, so
		// changing one leaves the other at its own value.
		return preferences.getInt(CAP_SAMPLE_RATE, 16000);
	}

	public void setCapSampleRate(int sampleRate) {
		preferences.edit().putInt(CAP_SAMPLE_RATE, sampleRate).commit();
	}

	public int getPlayStreamType() {
		// Playback defaults to AudioManager.STREAM_VOICE_CALL and getAudioMode defaults to
		// MODE_IN_COMMUNICATION; both are Android constants stored as plain ints.
		return preferences.getInt(PLAY_STREAM_TYPE, AudioManager.STREAM_VOICE_CALL);
	}

	public void setPlayStreamType(int streamType) {
		preferences.edit().putInt(PLAY_STREAM_TYPE, streamType).commit();
	}

	public int getPlaySampleRate() {
		return preferences.getInt(PLAY_SAMPLE_RATE, 16000);
	}

	public void setPlaySampleRate(int sampleRate) {
		preferences.edit().putInt(PLAY_SAMPLE_RATE, sampleRate).commit();
	}

	public float getOutDRCGain() {
		// Stored as a float defaulting to 1.0f; no range is enforced on write.
		return preferences.getFloat(OUT_DRC_GAIN, 1.0f);
	}

	public void setOutDRCGain(float gain) {
		preferences.edit().putFloat(OUT_DRC_GAIN, gain).commit();
	}

	public int getAudioMode() {
		return preferences.getInt(AUDIO_MODE, AudioManager.MODE_IN_COMMUNICATION);
	}

	public void setAudioMode(int mode) {
		preferences.edit().putInt(AUDIO_MODE, mode).commit();
	}

	public boolean isEnableSpeakerTest() {
		return preferences.getBoolean(ENABLE_SPEAKER_TEST, false);
	}

	public void setEnableSpeakerTest(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_SPEAKER_TEST, enabled).commit();
	}

	public boolean isEnableNewFc() {
		return preferences.getBoolean(ENABLE_NEW_FC, true);
	}

	public void setEnableNewFc(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_NEW_FC, enabled).commit();
	}

	public boolean isEnableEventReport() {
		return preferences.getBoolean(ENABLE_EVENT_REPORT, true);
	}

	public void setEnableEventReport(boolean enabled) {
		preferences.edit().putBoolean(ENABLE_EVENT_REPORT, enabled).commit();
	}

}
