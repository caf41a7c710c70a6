/*
 * Receives callbacks from the native call layer as a function name plus a JSON string, turns each
 * into typed values and forwards them to a CallSdkObserverWrapImpl. onJniMessage is the single
 * entry point. It finds the public method of this class that takes one String and whose name
 * equals the function name, then invokes it reflectively. Each handler parses its payload either
 * into a string-keyed map or into one of the inner input classes, whose fields mirror the payload
 * keys, and then calls the observer method of the same name. The constructor creates the observer
 * before registering this object with CallSdkJni, so the observer is already in place once the
 * listener is registered.
 */
package module.call.sdk.extend;

import android.log.LogWriter;
import android.utils.Base64Utils;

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

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import fenneto.utils.JsonUtil;

import module.base.IModuleContainer;
import module.call.sdk.CallSdkObserverWrapImpl;

import vulture.module.call.sdk.CallSdkJni;

// JNI 转发创建的呼叫结果
public class CallSdkObserverWrapExtend implements CallSdkJni.JniListener {
	/**
	 * Receives every decoded callback; assigned once in the constructor.
	 */
	private CallSdkObserverWrapImpl mObserver;

	/**
	 * Gson type token for Map<String, String>, shared by the handlers whose payload values are all
	 * read as strings; handlers that need other value types build their own token.
	 */
	private final static Type STRINGMAP_TYPE = new TypeToken<Map<String, String>>() {
	}.getType();

	/**
	 * Builds the observer first and then registers as the JNI listener, so a callback arriving
	 * right after registration already has an observer to forward to.
	 */
	public CallSdkObserverWrapExtend(IModuleContainer moduleContainer) {
		mObserver = new CallSdkObserverWrapImpl(moduleContainer);
		bindCallSdk();
	}

	/**
	 * Dispatches by name: for function "onLayoutChanged" it finds onLayoutChanged(String) and
	 * passes in unchanged. getMethod throws NoSuchMethodException for an unknown name, and an
	 * exception thrown inside a handler arrives wrapped in InvocationTargetException. Both are
	 * logged here and null is returned, so a bad payload does not propagate back into the native
	 * caller. The handlers shown all return void, for which Method.invoke yields null, so the
	 * result is null for them.
	 */
	@Override
	public String onJniMessage(String function, String in) {
		// A content state change carries the presentation password, so its payload is not logged.
		LogWriter.info("[DX_LOG] CallSdkObserverWrapExtend-> onJniMessage, function:" + function
				+ ("onContentStateChanged".equals(function) ? "" : " in:" + in));

		String result = null;
		Method method;
		try {
			// getMethod only sees public methods, so a handler must be public and take exactly one
			// String to be reachable.
			method = CallSdkObserverWrapExtend.class.getMethod(function, String.class);
			if (method != null) {
				result = (String) method.invoke(this, in);
			} else {
				LogWriter.error("cannot find method: " + function);
			}
		} catch (Exception e) {
			LogWriter.error("Reflect function:" + function + " failure, exception is:", e);
		}
		return result;
	}

	public void bindCallSdk() {
		// JniListener
		CallSdkJni.setListener(this);
	}

	/**
	 * The payload is an object whose "message" value is passed on as is; a missing key forwards
	 * null.
	 */
	public void onCallMsgSendRequest(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			mObserver.onCallMsgSendRequest(args.get("message"));
		} else {
			LogWriter.warn("Can NOT call onCallMsgSendRequest, reason: args is null!");
		}
	}

	/**
	 * callIndex goes through toString and Integer.parseInt, so a missing key raises
	 * NullPointerException and a non-numeric value raises NumberFormatException, both logged by
	 * onJniMessage without calling the observer.
	 */
	public void onCallException(String in) {
		Map<String, Object> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			int callIndex = Integer.parseInt(args.get("callIndex").toString());
			String exception = (String) args.get("exception");
			mObserver.onCallException(callIndex, exception);
		} else {
			LogWriter.warn("Can NOT call onCallException, reason: args is null!");
		}
	}

	/**
	 * The state arrives as an enum constant name and is converted by
	 * CallStateChangedInput.setState.
	 */
	public void onCallStateChanged(String in) {
		CallStateChangedInput args = JsonUtil.toObject(in, CallStateChangedInput.class);
		if (null != args) {
			mObserver.onCallStateChanged(args.getCallIndex(), args.getState(), args.getReason(), args.getMeetingId(), args.getRemoteURI(), args.getVcnumber());
		} else {
			LogWriter.warn("Can NOT call onCallStateChanged, reason: args is null!");
		}
	}

	public void onIncommingCall(String in) {
		IncomingCallInput input = JsonUtil.toObject(in, IncomingCallInput.class);
		if (null != input) {
			input.getCallInfo().setAppend(input.getCallInfo().getAppend());
			mObserver.onIncommingCall(input.getCallIndex(), input.getCallInfo());
		} else {
			LogWriter.warn("Can NOT call onIncommingCall, reason: args is null!");
		}
	}

	public void onConfCall(String in) {
		ConfCallInput input = JsonUtil.toObject(in, ConfCallInput.class);
		if (null != input) {
			input.getCallInfo().setAppend(input.getCallInfo().getAppend());
			mObserver.onConfCall(input.getCallIndex(), input.getCallInfo());
		} else {
			LogWriter.warn("Can NOT call onConfCall, reason: args is null!");
		}
	}

	/**
	 * One payload carries both indices, the call mode, the meeting id and the remote URI, and all
	 * of them are forwarded together.
	 */
	public void onCallReplace(String in) {
		CallReplaceInput input = JsonUtil.toObject(in, CallReplaceInput.class);
		if (null != input) {
			mObserver.onCallReplace(input.getCallIndex(), input.getOldCallIndex(), input.getCallMode(), input.getMeetingId(), input.getRemoteUri());
		} else {
			LogWriter.warn("Can NOT call onCallReplace, reason: args is null!");
		}
	}

	/**
	 * The "remoteURI" key holds a full CalleeStateInfo object, not a plain URI string.
	 */
	public void onConfereeStateChanged(String in) {
		CalleeStateChangedInput input = JsonUtil.toObject(in, CalleeStateChangedInput.class);
		if (null != input) {
			mObserver.onConfereeStateChanged(input.getCallIndex(), input.getRemoteURI());
		} else {
			LogWriter.warn("Can NOT call onConfereeStateChanged, reason: args is null!");
		}
	}

	/**
	 * All four values arrive as strings: for
	 * {"sourceId":"s1","width":"1280","height":"720","framerate":"30"} the observer gets "s1",
	 * 1280, 720 and 30.0f. A missing or non-numeric size or rate makes parseInt or parseFloat
	 * throw, and the dispatcher logs it without calling the observer.
	 */
	public void onVideoStreamRequested(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			String sourceId = args.get("sourceId");
			int width = Integer.parseInt(args.get("width"));
			int height = Integer.parseInt(args.get("height"));
			float framerate = Float.parseFloat(args.get("framerate"));
			mObserver.onVideoStreamRequested(sourceId, width, height, framerate);
		} else {
			LogWriter.warn("Can NOT call onVideoStreamRequested, reason: args is null!");
		}
	}

	/**
	 * This handler and the next four read only "sourceId" and forward it; an absent key forwards
	 * null.
	 */
	public void onVideoStreamReleased(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			String sourceId = args.get("sourceId");
			mObserver.onVideoStreamReleased(sourceId);
		} else {
			LogWriter.warn("Can NOT call onVideoStreamReleased, reason: args is null!");
		}
	}

	public void onAudioStreamRequested(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			String sourceId = args.get("sourceId");
			mObserver.onAudioStreamRequested(sourceId);
		} else {
			LogWriter.warn("Can NOT call onAudioStreamRequested, reason: args is null!");
		}
	}

	public void onAudioStreamReleased(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			String sourceId = args.get("sourceId");
			mObserver.onAudioStreamReleased(sourceId);
		} else {
			LogWriter.warn("Can NOT call onAudioStreamReleased, reason: args is null!");
		}
	}

	public void onAudioStreamReceived(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			String sourceId = args.get("sourceId");
			mObserver.onAudioStreamReceived(sourceId);
		} else {
			LogWriter.warn("Can NOT call onAudioStreamReceived, reason: args is null!");
		}
	}

	public void onAudioStreamRemoved(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			String sourceId = args.get("sourceId");
			mObserver.onAudioStreamRemoved(sourceId);
		} else {
			LogWriter.warn("Can NOT call onAudioStreamRemoved, reason: args is null!");
		}
	}

	/**
	 * RecordingState.valueOf needs the exact enum constant name; an unknown or missing state
	 * throws, and onJniMessage logs it.
	 */
	public void onRecordingStateChanged(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			mObserver.onRecordingStateChanged(args.get("controlUri"), RecordingState.valueOf(args.get("state")), args.get("reason"));
		} else {
			LogWriter.warn("Can NOT call onRecordingStateChanged, reason: args is null!");
		}
	}

	/**
	 * A dedicated type token lets the "reportEvent" value be deserialized straight into a
	 * ReportEvent object rather than a string.
	 */
	public void onCDRReport(String in) {
		Map<String, ReportEvent> args = JsonUtil.toObject(in, new TypeToken<Map<String, ReportEvent>>() {
		}.getType());

		if (null != args) {
			mObserver.onCDRReport(args.get("reportEvent"));
		} else {
			LogWriter.warn("Can NOT call onCDRReport, reason: args is null!");
		}
	}

	/**
	 * "reportInfo" is forwarded as raw text without further parsing.
	 */
	public void onEventReport(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			mObserver.onEventReport(args.get("reportInfo"));
		} else {
			LogWriter.warn("Can NOT call onCDRReport, reason: args is null!");
		}
	}

	/**
	 * Map values are deserialized as Integer here rather than as strings, so "participantId" must
	 * be numeric in the JSON.
	 */
	public void onActiveSpeakerChanged(String in) {
		Map<String, Integer> args = JsonUtil.toObject(in, new TypeToken<Map<String, Integer>>() {
		}.getType());
		if (null != args) {
			mObserver.onActiveSpeakerChanged(args.get("participantId"));
		} else {
			LogWriter.warn("Can NOT call onMuteStatusChange, reason: args is null!");
		}
	}

	/**
	 * The remote name in each layout entry is Base64-decoded in place before forwarding, and a
	 * missing or empty list becomes a new empty list, so the observer never receives a null layout
	 * list.
	 */
	public void onLayoutChanged(String in) {
		LayoutChangedInput input = JsonUtil.toObject(in, LayoutChangedInput.class);
		if (null != input) {
			input.setLayoutInfos(base64DecodeLayoutInfos(input.getLayoutInfos()));
			mObserver.onLayoutChanged(input.getType(), input.isLayoutIsLandscape(), input.isShowContent(), input.getLayoutInfos(), input.getParticipantsCount());
		} else {
			LogWriter.warn("Can NOT call onLayoutChanged, reason: input is null!");
		}
	}

	/**
	 * Map values are deserialized as Boolean, so "howlingDetected" must be a JSON boolean.
	 */
	public void onHowlingDetected(String in) {
		Map<String, Boolean> args = JsonUtil.toObject(in, new TypeToken<Map<String, Boolean>>() {
		}.getType());
		if (null != args) {
			mObserver.onHowlingDetected(args.get("howlingDetected"));
		} else {
			LogWriter.warn("Can NOT call onHowlingDetected, reason: args is null!");
		}
	}

	/**
	 * Map values are deserialized as Integer, so "videoStatus" must be numeric in the JSON.
	 */
	public void onVideoStatusChange(String in) {
		Map<String, Integer> args = JsonUtil.toObject(in, new TypeToken<Map<String, Integer>>() {
		}.getType());

		if (null != args) {
			mObserver.onVideoStatusChange(args.get("videoStatus"));
		} else {
			LogWriter.warn("Can NOT call onVideoStatusChange, reason: args is null!");
		}
	}

	/**
	 * Each parsed field, contentKey included, is passed on individually; contentState is
	 * deserialized as a ContentState enum.
	 */
	public void onContentStateChanged(String in) {
		LogWriter.info("onContentStateChanged");
		ContentStateChangedInput args = JsonUtil.toObject(in, ContentStateChangedInput.class);
		if (null != args) {
			mObserver.onContentStateChanged(args.getCallIndex(), args.getClientId(), args.getContentState(), args.getContentResourceId(), args.getContentKey(), args.getRestUrl());
		} else {
			LogWriter.info("onContentStateChanged, in " + in + " can not be parsed");
		}
	}

	/**
	 * uploadFileType arrives as a numeric string and is parsed to an int; "uploadFileComments" is
	 * forwarded as text.
	 */
	public void onUploadFile(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			int fileType = Integer.parseInt(args.get("uploadFileType"));
			String uploadFileComments = args.get("uploadFileComments");
			mObserver.onUploadFile(fileType, uploadFileComments);
		} else {
			LogWriter.warn("Can NOT call onCDRReport, reason: args is null!");
		}
	}

	/**
	 * needParseChairmanMode is found by searching the raw JSON text for the key, because a missing
	 * isChairmanMode leaves the boolean field false, which looks the same as an explicit false.
	 * For {"callIndex":1} both the flag and isChairmanMode are false. With "isChairmanMode":false
	 * added, the flag is true, so the observer knows the value was actually sent.
	 */
	public void onConfMgmtStateChanged(String in) {
		ConfMgmtStateChangedInput args = JsonUtil.toObject(in, ConfMgmtStateChangedInput.class);
		if (null != args) {
			boolean needParseChairmanMode = in.contains("isChairmanMode");
			mObserver.onConfMgmtStateChanged(args.getCallIndex(), args.getOperation(), needParseChairmanMode, args.getConfRole(), args.isChairmanMode(), args.isMuteIsDisabled(),
					args.isFeccIsDisabled(), args.isContentIsDisabled());
		} else {
			LogWriter.warn("Can NOT call onConfMgmtStateChanged, reason: args is null!");
		}
	}
	
	/**
	 * callIndex arrives as a string and is parsed to an int; the whiteboard data and reason are
	 * forwarded as text.
	 */
	public void onWhiteboardStateChanged(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			int callIndex = Integer.parseInt(args.get("callIndex"));
			String data = args.get("whiteboardData");
			String reason = args.get("whiteboardReason");
			mObserver.onWhiteboardStateChanged(callIndex, data, reason);
		} else {
			LogWriter.warn("onContentStateChanged, in " + in + " can not be parsed");
		}
	}

	/**
	 * callEventType is deserialized as a CallEventType enum, while eventContent stays a string.
	 */
	public void onCallEventReport(String in) {
		CallEventReportInput input = JsonUtil.toObject(in, CallEventReportInput.class);
		if (null != input) {
			mObserver.onCallEventReport(input.getCallIndex(), input.getCallEventType(), input.getEventContent());
		} else {
			LogWriter.warn("Can NOT call onIncommingCall, reason: args is null!");
		}
	}

	/**
	 * Parse and dispatch failures are caught and printed here, so they never reach the
	 * dispatcher's log. Boolean.parseBoolean returns false for anything other than "true"
	 * (ignoring case), including a missing key. The "uri" value is forwarded as the display name.
	 */
	public void onRecordStatusNotification(String in) {
		Map<String, String> args = JsonUtil.toObject(in, STRINGMAP_TYPE);
		if (null != args) {
			try {
				int callIndex = Integer.parseInt(args.get("callIndex"));
				boolean isStart = Boolean.parseBoolean(args.get("isStart"));
				String displayName = args.get("uri");
				mObserver.onRecordStatusNotification(callIndex, isStart, displayName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogWriter.warn("Can NOT call onRecordStatusNotification, reason: args is null!");
		}
	}

	/**
	 * Payload for onIncommingCall: a call index plus a nested CallInfo object.
	 */
	class IncomingCallInput {
		private int callIndex;
		private CallInfo callInfo;

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public CallInfo getCallInfo() {
			return callInfo;
		}

		public void setCallInfo(CallInfo callInfo) {
			this.callInfo = callInfo;
		}
	}

	/**
	 * Same shape as IncomingCallInput, used for onConfCall.
	 */
	class ConfCallInput {
		private int callIndex;
		private CallInfo callInfo;

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public CallInfo getCallInfo() {
			return callInfo;
		}

		public void setCallInfo(CallInfo callInfo) {
			this.callInfo = callInfo;
		}
	}

	/**
	 * Payload for onCallReplace; callMode is deserialized as a CallMode enum.
	 */
	class CallReplaceInput {
		private int callIndex;
		private int oldCallIndex;
		private CallMode callMode;
		private String meetingId;
		private String remoteUri;

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public int getOldCallIndex() {
			return oldCallIndex;
		}

		public void setOldCallIndex(int oldCallIndex) {
			this.oldCallIndex = oldCallIndex;
		}

		public CallMode getCallMode() {
			return callMode;
		}

		public void setCallMode(CallMode callMode) {
			this.callMode = callMode;
		}

		public String getMeetingId() {
			return meetingId;
		}

		public void setMeetingId(String meetingId) {
			this.meetingId = meetingId;
		}

		public String getRemoteUri() {
			return remoteUri;
		}

		public void setRemoteUri(String remoteUri) {
			this.remoteUri = remoteUri;
		}
	}

	/**
	 * Payload for onCallStateChanged.
	 */
	class CallStateChangedInput {
		private int callIndex;
		private CallState state;
		private String reason;
		private String remoteURI;
		private String meetingId;
		private String vcnumber;

		public String getMeetingId() {
			return meetingId;
		}

		public void setMeetingId(String meetingId) {
			this.meetingId = meetingId;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public String getRemoteURI() {
			return remoteURI;
		}

		public void setRemoteURI(String remoteURI) {
			this.remoteURI = remoteURI;
		}

		public CallState getState() {
			return state;
		}

		/**
		 * Takes the state as its enum constant name; CallState.valueOf throws
		 * IllegalArgumentException for an unknown name and NullPointerException for null.
		 */
		public void setState(String state) {
			this.state = CallState.valueOf(state);
		}

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public String getVcnumber() {
			return vcnumber;
		}

		public void setVcnumber(String vcnumber) {
			this.vcnumber = vcnumber;
		}
	}

	/**
	 * Payload for onConfereeStateChanged, where remoteURI carries a CalleeStateInfo.
	 */
	class CalleeStateChangedInput {
		private int callIndex;
		private CalleeStateInfo remoteURI;

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public CalleeStateInfo getRemoteURI() {
			return remoteURI;
		}

		public void setRemoteURI(CalleeStateInfo remoteURI) {
			this.remoteURI = remoteURI;
		}
	}

	/**
	 * Payload for onContentStateChanged.
	 */
	class ContentStateChangedInput {
		private int callIndex;
		private int clientId;
		private ContentState contentState;
		private String contentResourceId;
		private String contentKey;                    // 会议演示密码
		private String restUrl;

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public int getClientId() {
			return clientId;
		}

		public void setClientId(int clientId) {
			this.clientId = clientId;
		}

		public ContentState getContentState() {
			return contentState;
		}

		public void setContentState(ContentState contentState) {
			this.contentState = contentState;
		}

		public String getContentResourceId() {
			return contentResourceId;
		}

		public void setContentResourceId(String contentResourceId) {
			this.contentResourceId = contentResourceId;
		}

		public String getContentKey() {
			return contentKey;
		}

		public void setContentKey(String contentKey) {
			this.contentKey = contentKey;
		}

		public String getRestUrl() {
			return restUrl;
		}

		public void setRestUrl(String restUrl) {
			this.restUrl = restUrl;
		}

		@Override
		public String toString() {
			return "ContentStateChangedInput [callIndex=" + callIndex + ", clientId=" + clientId
					+ ", contentState=" + contentState + ", contentResourceId=" + contentResourceId
					+ ", contentKey=" + contentKey + ", restUrl=" + restUrl + "]";
		}


	}

	/**
	 * Payload for onLayoutChanged; layoutInfos is replaced with the result of
	 * base64DecodeLayoutInfos before it is used.
	 */
	class LayoutChangedInput {
		private LayoutType type;
		private boolean layoutIsLandscape;
		private ArrayList<SDKLayoutInfo> layoutInfos;
		private boolean showContent;
		private int participantsCount;

		public LayoutType getType() {
			return type;
		}

		public void setType(LayoutType type) {
			this.type = type;
		}

		public boolean isLayoutIsLandscape() {
			return layoutIsLandscape;
		}

		public void setLayoutIsLandscape(boolean layoutIsLandscape) {
			this.layoutIsLandscape = layoutIsLandscape;
		}

		public ArrayList<SDKLayoutInfo> getLayoutInfos() {
			return layoutInfos;
		}

		public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
			this.layoutInfos = layoutInfos;
		}

		public boolean isShowContent() {
			return showContent;
		}

		public void setShowContent(boolean showContent) {
			this.showContent = showContent;
		}

		public int getParticipantsCount() {
			return participantsCount;
		}

		public void setParticipantsCount(int participantsCount) {
			this.participantsCount = participantsCount;
		}
	}

	/**
	 * Payload for onCallEventReport.
	 */
	public class CallEventReportInput {
		private int callIndex;
		private CallEventType callEventType;
		private String eventContent;

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public CallEventType getCallEventType() {
			return callEventType;
		}

		public void setCallEventType(CallEventType callEventType) {
			this.callEventType = callEventType;
		}

		public String getEventContent() {
			return eventContent;
		}

		public void setEventContent(String eventContent) {
			this.eventContent = eventContent;
		}
	}

	/**
	 * Payload for onConfMgmtStateChanged; isChairmanMode stays false when absent, which is why the
	 * handler checks the raw text for the key.
	 */
	class ConfMgmtStateChangedInput {
		private int callIndex;
		private String operation;
		public boolean isChairmanMode;
		public int confRole;
		public boolean muteIsDisabled;
		public boolean feccIsDisabled;
		public boolean contentIsDisabled;

		public String getOperation() {
			return operation;
		}

		public void setOperation(String operation) {
			this.operation = operation;
		}

		public int getCallIndex() {
			return callIndex;
		}

		public void setCallIndex(int callIndex) {
			this.callIndex = callIndex;
		}

		public boolean isChairmanMode() {
			return isChairmanMode;
		}

		public void setChairmanMode(boolean isChairmanMode) {
			this.isChairmanMode = isChairmanMode;
		}

		public int getConfRole() {
			return confRole;
		}

		public void setConfRole(int confRole) {
			this.confRole = confRole;
		}

		public boolean isMuteIsDisabled() {
			return muteIsDisabled;
		}

		public void setMuteIsDisabled(boolean muteIsDisabled) {
			this.muteIsDisabled = muteIsDisabled;
		}

		public boolean isFeccIsDisabled() {
			return feccIsDisabled;
		}

		public void setFeccIsDisabled(boolean feccIsDisabled) {
			this.feccIsDisabled = feccIsDisabled;
		}

		public boolean isContentIsDisabled() {
			return contentIsDisabled;
		}

		public void setContentIsDisabled(boolean contentIsDisabled) {
			this.contentIsDisabled = contentIsDisabled;
		}
	}

	/**
	 * Changes each SDKLayoutInfo in the given list and returns that same list; for null or an
	 * empty list it returns a fresh empty ArrayList instead.
	 */
	private ArrayList<SDKLayoutInfo> base64DecodeLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
		if (null != layoutInfos && !layoutInfos.isEmpty()) {
			for (SDKLayoutInfo layoutInfo : layoutInfos) {
				layoutInfo.setRemoteName(Base64Utils.decode(layoutInfo.getRemoteName(), ""));
			}
		} else {
			layoutInfos = new ArrayList<SDKLayoutInfo>();
		}
		return layoutInfos;
	}
}
