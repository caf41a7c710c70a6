/*
 * Tracks call sessions by call index in a SparseArray plus one reference to the connected session,
 * with every method synchronized on the instance. createCallSession adds a record and
 * updateCallState moves it through its lifecycle: CONNECTED makes it the ongoing call and starts
 * an analytics duration event for audio-video calls, DISCONNECTED removes it, ends that event and
 * reports the party count when layouts were recorded. updateCallIndex re-keys a record when its
 * index changes.
 */
package module.call;

import android.log.LogWriter;
import android.util.SparseArray;
import android.utils.MtaSDKWrapper;

import api.media.SDKLayoutInfo;
import api.types.CallMode;
import api.types.CallSession;
import api.types.CallState;

import java.util.ArrayList;
import java.util.List;

public class CallSessionManager {
	private volatile SparseArray<CallSession> callSessions = new SparseArray<CallSession>();
	private CallSession onGoingCall;
	
	
	/**
	 * A duplicate index replaces the stored session, while onGoingCall keeps whatever it held.
	 */
	public synchronized void createCallSession(int callIndex, CallMode callmode, boolean isDialOut) {
		LogWriter.info("CallSessionManager, createCallSession:, callIndex"+callIndex+", callmode:"+callmode +", dialOut:"+isDialOut);
		CallSession cs = new CallSession();
		cs.setCallIndex(callIndex);
		cs.setCallMode(callmode);
		cs.setDialOut(isDialOut);
		callSessions.put(callIndex, cs);
	}
	
	/**
	 * Returns a new list in ascending index order, empty rather than null when no sessions exist.
	 */
	public synchronized List<CallSession> getCallSessionList(){
		List<CallSession> pcList = new ArrayList<CallSession>();
		if (callSessions != null && callSessions.size() > 0) {
			for (int i = 0; i < callSessions.size(); i++) {
				pcList.add(callSessions.valueAt(i));
			}
		}
		return pcList; 
	}
	
	public synchronized CallSession getOnGoingSession() {
		return onGoingCall;
	}
	
	/**
	 * Layouts only attach to the connected call; with none connected they are dropped.
	 */
	public synchronized void setLayoutInfo(ArrayList<SDKLayoutInfo> layouts) {
		if (onGoingCall != null) {
			onGoingCall.setLayoutInfos(layouts);
		}
	}
	
	/**
	 * Example: a session at index 3 updated to 7 is put at 7 and then removed from 3; an unknown
	 * previous index leaves the array unchanged.
	 */
	public synchronized void updateCallIndex(int callIndex, int previousCallIndex) {
		if (onGoingCall != null && previousCallIndex == onGoingCall.getCallIndex()) {
			onGoingCall.setCallIndex(callIndex);
		}
		CallSession session = callSessions.get(previousCallIndex);
		if (session != null) {
			callSessions.put(callIndex, session);
			callSessions.remove(previousCallIndex);
		}
	}
	
	public synchronized void updateCallState(int callIndex, String remoteUri, CallState callState) {
		CallSession session = callSessions.get(callIndex);
		if (session != null) {
			session.setCallState(callState);
			session.setMeetingId(remoteUri);
			if (callState == CallState.CALL_STATE_CONNECTED) {
				onGoingCall = session;
				if (session.getCallMode() == CallMode.CallMode_AudioVideo) {
					MtaSDKWrapper.trackCustomBeginKVEvent("call_duration","call_duration");
				}
			} else if (callState == CallState.CALL_STATE_DISCONNECTED) {
				// The session leaves the array here, but the local reference stays usable for the
				// analytics below; the party count is the size of its last layout list.
				dropCallSession(callIndex);
				if (session.getCallMode() == CallMode.CallMode_AudioVideo) {
					MtaSDKWrapper.trackCustomEndKVEvent("call_duration", "call_duration");
					List<SDKLayoutInfo> infolist = session.getLayoutInfos();
					if (infolist != null) {
						MtaSDKWrapper.trackCustomKVEvent("hang_out", "number_party", infolist.size() + "");
					}
				}
			}
		}
	}
	
	public synchronized CallSession getCallSession(int callIndex) {
	    return callSessions.get(callIndex);
	}

	public synchronized void dropCallSession(int callIndex ) {
		LogWriter.info("CallSessionManager, dropCallSession:, callIndex"+callIndex);
		if (onGoingCall != null && onGoingCall.getCallIndex() == callIndex) {
			onGoingCall = null;
		}
	    callSessions.delete(callIndex);
	}
	
	/**
	 * Only audio-video or audio-only sessions count; sessions of any other mode make it report
	 * false.
	 */
	public synchronized boolean isInCall() {
		if (callSessions.size() ==0) {
			return false;
		}
		for (int i = 0; i< callSessions.size(); i++) {
			if (callSessions.valueAt(i).getCallMode() == CallMode.CallMode_AudioVideo 
					|| callSessions.valueAt(i).getCallMode() == CallMode.CallMode_AudioOnly) {
				return true;
			}
		}
		return false;
	}
	
	public synchronized void printInfo() {
		if (callSessions.size() == 0 ) {
			LogWriter.info("CallSessionManager, printInfo:, callSessions.size() == 0 ");
		}else {
			for (int i = 0; i< callSessions.size(); i++) {
				LogWriter.info(callSessions.valueAt(i).toString());
			}
		}
	}
}
