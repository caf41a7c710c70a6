/*
 * Call-control facade: each request method packs its arguments into an android Message, with a
 * what code from CallMsg or Msg.Call and the payload in Bundle keys, arg1 or obj, and hands it to
 * a ThreadedHandler built around a CallModuleProcessor. setContainer must run first because it
 * creates both; until then posts are logged as errors and dropped, and getOngoingSession or
 * isInCall would dereference a null processor. destroy posts SHUTDOWN_SDK, stops the handler and
 * nulls it, after which posts are dropped again. getStatistics bypasses the handler entirely.
 */
package module.call;

import android.content.Context;
import android.log.LogWriter;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import api.Msg;
import api.preferences.DebuggingPreferences;
import api.types.CallMode;
import api.types.CallSession;
import api.types.FECCCommand;
import api.types.MediaType;
import api.types.PeerType;
import api.types.RemoteUri;
import api.types.VideoStreamRequest;

import java.util.ArrayList;
import java.util.Map;

import module.base.IValvirexModule;
import module.base.IModuleContainer;
import module.base.ModuleTag;
import module.call.sdk.extend.CallSdkWrapExtend;

public class CallModule implements IValvirexModule {

	/**
	 * Guards the stop-and-null of callThread so concurrent destroy calls stop it only once.
	 */
	private Object mModuleLock = new Object();
	private final String THREAD_NAME = "CallModuleThread";
	/**
	 * Null before setContainer and after stopCallThread; every post checks it and drops the
	 * message when null.
	 */
	private ThreadedHandler callThread;
	private Context mContext;
	private CallModuleProcessor mProcessor;
	private IModuleContainer mModuleContainer;

	enum CallModuleStatus {
		WORKING, NOT_WORKING;
	}

	public CallModule(Context context) {
		mContext = context;
	}

	@Override
	public ModuleTag getModuleTag() {
		return ModuleTag.CALL_MODULE;
	}

	@Override
	public void setContainer(IModuleContainer moduleContainer) {
		// Creates a fresh processor bound to this container, then a handler named by THREAD_NAME
		// that feeds messages to that processor.
		this.mModuleContainer = moduleContainer;
		mProcessor = new CallModuleProcessor(mModuleContainer, mContext);
		callThread = ThreadedHandler
				.create(THREAD_NAME, 10, mProcessor);
	}

	/**
	 * Container entry point: the sender is ignored and the message goes unchanged to the handler,
	 * just as the private overload below does for the request methods.
	 */
	@Override
	public void onMessage(ModuleTag sender, Message message) {

		if (callThread != null) {
			callThread.sendMessage(message);
		} else {
			LogWriter.error("CallModule, onMessage, callThread is NULL!");
		}

	}

	private void onMessage(Message msg) {
		if (callThread != null) {
			callThread.sendMessage(msg);
		} else {
			LogWriter.error("CallModule, onMessage, callThread is NULL!");
		}
	}

	/**
	 * Checked once without the lock for the already-stopped case and again inside it, so two
	 * callers cannot both stop the handler or reach a null field.
	 */
	private void stopCallThread() {
		if (callThread != null) {
			synchronized (mModuleLock) {
				if (callThread != null) {
					LogWriter.info("Stoping CallThread...");
					// SHUTDOWN_SDK must be posted before callThread is nulled, because shutdownSdk
					// calls callThread directly and would throw a NullPointerException afterwards.
					shutdownSdk();
					callThread.stop();
					callThread = null;

					LogWriter
							.info("CallThread quitted by received message: ModuleMsg.Push.PUSH_INACTIVE");
					return;
				}
			}
		}
	}

	/**
	 * Skips the null check of onMessage, so callThread must be non-null; its only caller ensures
	 * that under mModuleLock.
	 */
	private void shutdownSdk() {
		Message msgSd = Message.obtain();
		msgSd.what = CallMsg.SHUTDOWN_SDK;
		callThread.sendMessage(msgSd);
	}

	public void prepareCall(RemoteUri remoteUri, PeerType peertype,
			CallMode callmode, String phone, String callerNumber,
			String localType) {
		Bundle data = new Bundle();
		Message message = Message.obtain();
		message.what = CallMsg.PREPARE_CALL;
		// 填入data
		data.putParcelable("remoteUri", remoteUri);
		data.putParcelable("peertype", peertype);
		data.putParcelable("callmode", callmode);
		data.putString("phone", phone);
		data.putString("localType", localType);
		data.putString("caller_number", callerNumber);
		message.setData(data);
		// Called before the request is posted, so the lip-sync, dump, DBA and new-FC messages are
		// queued ahead of PREPARE_CALL; answerCall does the same for ANSWER_CALL.
		setDebugConfig();
		this.onMessage(message);
	}

	/**
	 * Turns stored debugging preferences into a burst of enable messages: with debugging on each
	 * switch follows its own preference, with it off lip sync and DBA are forced on and the audio
	 * dumps and speaker test forced off.
	 */
	private void setDebugConfig() {
		DebuggingPreferences dp = new DebuggingPreferences(mContext);
		if (dp.isEnableDebugging()) {
		enableLipSync(dp.isEnableLipSync());
		}else {
			enableLipSync(true);
		}
		if (dp.isEnableDebugging()) {
			enableAudioAEDump(dp.isEnableAudioAEDump());
			enableAudioIODump(dp.isEnableAudioIODump());
			enableAudioCodecDump(dp.isEnableAudioCodecDump());
			enableAudioSpeakerTest(dp.isEnableSpeakerTest());
		}else{
			enableAudioAEDump(false);
			enableAudioIODump(false);
			enableAudioCodecDump(false);
			enableAudioSpeakerTest(false);
			// The MP dump is only set in this branch; with debugging on no ENABLE_MP_DUMP message
			// is posted.
			enableMpDump(false);
		}
		if (dp.isEnableDebugging()) {
			enableDBA(dp.isEnableDBA());
		}else {
			enableDBA(true);
		}
		// Posted whatever the debugging switch is, after the branch's own DBA message, carrying
		// the stored preference; new FC likewise always follows its preference.
		enableDBA(dp.isEnableDBA());
		enableNewFc(dp.isEnableNewFc());
	}

	public void answerCall(int callIndex, RemoteUri remoteUri, PeerType ctlPeer,
			CallMode callMode, boolean isFirstCallIndexBusy) {
		Bundle data = new Bundle();
		data.putInt("callIndex", callIndex);
		// Unlike prepareCall, the address goes as a plain string under "uri" via getUri, so
		// remoteUri must not be null; isFirstCallIndexBusy travels as "isReplace".
		data.putString("uri", remoteUri.getUri());
		data.putParcelable("peertype", ctlPeer);
		data.putParcelable("callmode", callMode);
		data.putBoolean("isReplace", isFirstCallIndexBusy);
		Message msg = Message.obtain();
		msg.what = CallMsg.ANSWER_CALL;
		msg.setData(data);
		setDebugConfig();
		this.onMessage(msg);
	}

	/**
	 * Hold and resume carry no call index or payload, only their what code.
	 */
	public void holdCall() {
		Message msg = Message.obtain();
		msg.what = CallMsg.HOLD_CALL;

		this.onMessage(msg);
	}

	public void resumeCall() {
		Message msg = Message.obtain();
		msg.what = CallMsg.RESUME_CALL;
		this.onMessage(msg);
	}

	public void dropCall(int callIndex, String reason) {
		Message msg = Message.obtain();
		msg.what = CallMsg.DROP_CALL;
		// getData lazily creates the Bundle on this freshly obtained Message, so these chained
		// puts, and those in later methods, fill the message's own payload.
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("reason", reason);
		this.onMessage(msg);
	}

	/**
	 * Same "reason" key as dropCall but no call index and its own SDK_DROP_CALL code.
	 */
	public void sdkDropCall(String reason) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SDK_DROP_CALL;
		msg.getData().putString("reason", reason);
		this.onMessage(msg);
	}

	public void upgradeCall(CallMode callmode) {
		Message msg = Message.obtain();
		msg.what = CallMsg.UPGRADE_CALL;
		// 填入data
		msg.getData().putParcelable("callmode", callmode);
		this.onMessage(msg);
	}

	@Override
	public void destroy() {
		// Only the handler is stopped; mProcessor stays set, so the synchronous queries still
		// reach it.
		stopCallThread();
	}

	/**
	 * remoteUri travels under the key "remoteUri", the same key stopRecording and clickBuzzer use.
	 */
	public void startRecording(int callIndex, String remoteUri,
			boolean startLocalRecording) {
		Message msg = Message.obtain();
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("remoteUri", remoteUri);
		msg.getData().putBoolean("isLocal", startLocalRecording);
		msg.what = CallMsg.START_RECORDING;
		this.onMessage(msg);
	}

	public void stopRecording(int callIndex, String remoteUri) {
		Message msg = Message.obtain();
		msg.what = CallMsg.STOP_RECORDING;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("remoteUri", remoteUri);
		this.onMessage(msg);
	}

	public void addother(int callIndex, String phone,
			ArrayList<String> strCallOther) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ADD_OTHER;
		msg.getData().putString("phone", phone);
		msg.getData().putInt("callIndex", callIndex);
		// The other parties ride under "callOther"; cancelAddother reuses that key and "callIndex"
		// but sends no phone.
		msg.getData().putStringArrayList("callOther", strCallOther);
		this.onMessage(msg);
	}

	public void cancelAddother(int callIndex, ArrayList<String> strCallOther) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CANCEL_ADDOTHER;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putStringArrayList("callOther", strCallOther);
		this.onMessage(msg);
	}

	/**
	 * Synchronous and independent of setContainer: reads the CallSdkWrapExtend singleton on the
	 * calling thread instead of posting a message.
	 */
	public Map<String, Object> getStatistics() {

		return CallSdkWrapExtend
				.getInstance().getStatistics();
	}

	public void enableLipSync(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_LIP_SYNC;
		// Each enable method boxes its flag into obj as a Boolean, so the receiver reads it from
		// obj rather than the Bundle.
		msg.obj = isEnable;
		this.onMessage(msg);
	}

	public void enableAudioAEDump(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_AE_DUMP;
		msg.obj = isEnable;
		this.onMessage(msg);

	}

	public void enableAudioIODump(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_IO_DUMP;
		msg.obj = isEnable;
		this.onMessage(msg);
	}

	public void enableAudioCodecDump(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_CODEC_DUMP;
		msg.obj = isEnable;
		this.onMessage(msg);
	}

	public void enableAudioSpeakerTest(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_SPEAKER_TEST;
		msg.obj = isEnable;
		this.onMessage(msg);
	}

	public void enableNewFc(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_NEW_FC;
		msg.obj = isEnable;
		this.onMessage(msg);
	}

	public void enableMpDump(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_MP_DUMP;
		msg.obj = isEnable;
		this.onMessage(msg);
	}

	public void enableDBA(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_DBA;
		msg.obj = isEnable;
		this.onMessage(msg);
	}

	public void requestVideoStreams(
			ArrayList<VideoStreamRequest> videoStreamRequests) {

		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_VIDEO_STREAM;
		// The list goes as Parcelables under "videoStreamRequests"; no call index is attached.
		msg.getData().putParcelableArrayList("videoStreamRequests",
				videoStreamRequests);
		this.onMessage(msg);

	}

	public void muteVideo(int callIndex, boolean isMute) {
		Message msg = Message.obtain();
		msg.what = CallMsg.MUTE;
		msg.getData().putInt("callIndex", callIndex);
		// muteVideo and muteAudio share the MUTE code and keys; only the "mediaType" value,
		// MeidaType_PeopleVideo or MeidaType_Audio, tells them apart.
		msg.getData().putParcelable("mediaType", MediaType.MeidaType_PeopleVideo);
		msg.getData().putBoolean("isMute", isMute);
		this.onMessage(msg);

	}

	public void clickBuzzer(int callIndex, boolean isPlay, String remoteUri,
			String callEventType, String content) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CLICK_BUZZER;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putBoolean("isPlay", isPlay);
		msg.getData().putString("remoteUri", remoteUri);
		msg.getData().putString("callEventType", callEventType);
		msg.getData().putString("content", content);
		this.onMessage(msg);
	}

	public void muteAudio(int callIndex, boolean isMute) {
		Message msg = Message.obtain();
		msg.what = CallMsg.MUTE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("mediaType", MediaType.MeidaType_Audio);
		msg.getData().putBoolean("isMute", isMute);

		this.onMessage(msg);
	}

	public void changeCallMode(int callIndex, CallMode callmode) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CHANGE_CALL_MODE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("callmode", callmode);
		this.onMessage(msg);
	}

	public CallSession getOngoingSession() {
		// Runs on the caller's thread straight against the processor, as isInCall does, so
		// setContainer must have run first.
		return mProcessor.getOngoingSession();
	}

	public boolean isInCall() {
		return mProcessor.isInCall();
	}

	public void requestLayoutInfo() {
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_LAYOUT_INFO;
		this.onMessage(msg);
	}

	public void setLayoutForceTarget(int participantId) {
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_FORCE_LAYOUT;
		// The participant id rides in arg1, not the Bundle; startWhiteboard and stopWhiteboard do
		// the same with the call index.
		msg.arg1 = participantId;
		this.onMessage(msg);

	}

	public void setContentMode(boolean contentThumbNail) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SET_CONTENT_MODE;
		msg.getData().putBoolean("contentThumbNail", contentThumbNail);
		this.onMessage(msg);
	}

	public void farEndHardwareControl(int participantId, FECCCommand cmd,
			int degree) {
		Message msg = Message.obtain();
		msg.what = CallMsg.FECC_CONTROL;
		msg.getData().putInt("participantId", participantId);
		msg.getData().putParcelable("command", cmd);
		msg.getData().putInt("angle", degree);
		this.onMessage(msg);
	}

	public void takeVideoCellScreenShot(String sourceId) {
		Message msg = Message.obtain();
		// A Msg.Call code, not one of CallMsg's; the processor must match this exact value. The
		// same holds for the content start and stop and the save-dump codes below.
		msg.what = Msg.Call.CA_TAKE_SHOT;
		msg.obj = sourceId;
		this.onMessage(msg);
	}

	public void contentStart(int callIndex) {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_CONTENT_START;
		msg.getData().putInt("callIndex", callIndex);
		this.onMessage(msg);
	}

	public void contentStop(int callIndex) {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_CONTENT_STOP;
		msg.getData().putInt("callIndex", callIndex);
		this.onMessage(msg);
	}

	public void saveDump() {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_SAVE_DUMP;
		this.onMessage(msg);
	}

	public void startWhiteboard(int callIndex) {
		Message msg = Message.obtain();
		msg.what = CallMsg.START_WHITEBOARD;
		msg.arg1 = callIndex;
		this.onMessage(msg);
	}

	public void stopWhiteboard(int callIndex) {
		Message msg = Message.obtain();
		msg.what = CallMsg.STOP_WHITEBOARD;
		msg.arg1 = callIndex;
		this.onMessage(msg);
	}

	public void setContentSupport(boolean isSupport){
		Message msg = Message.obtain();
		msg.what = CallMsg.SET_CONTENT_SUPPORT;
		msg.getData().putBoolean("contentSupport", isSupport);
		this.onMessage(msg);
	}
}
