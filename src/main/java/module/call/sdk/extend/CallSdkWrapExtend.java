/*
 * Singleton extension of CallSdkWrapImpl that accepts Android Message objects, unpacks their
 * Bundle data and forwards the values to the parent's typed call methods.
 */
package module.call.sdk.extend;

import android.os.Message;

import api.types.CallMode;
import api.types.PeerType;
import api.types.VideoStreamRequest;

import java.util.ArrayList;

import module.call.sdk.CallSdkWrapImpl;

/**
 * 继承CallSdkWrapImpl，添加能力接口，【只在extend层添加】
 */
public class CallSdkWrapExtend extends CallSdkWrapImpl {
	private CallSdkWrapExtend() {
		
	}
	
	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to obtain it.
	 */
	private static CallSdkWrapExtend instance = new CallSdkWrapExtend();
	
	public static CallSdkWrapExtend getInstance() {
		return instance;
	}
	
	/**
	 * Absent keys fall back to Bundle defaults: callIndex 0, both flags false, uri and the
	 * parcelables null.
	 */
	public void answerCall(Message message){
		int callIndex = message.getData().getInt("callIndex");
		String uri = message.getData().getString("uri");
		PeerType peertype = message.getData().getParcelable("peertype");
		Boolean noCallControl = message.getData().getBoolean("nocallcontrol");
		CallMode callMode = message.getData().getParcelable("callmode");
		Boolean isReplace = message.getData().getBoolean("isReplace");
		super.answerCall(callIndex, uri, peertype, noCallControl, callMode, isReplace);		
	}

    /**
     * The list is read from the "videoStreamRequests" key and passed on unchanged; it is null when
     * the key is absent.
     */
    public void requestVideoStreams(Message message){
        ArrayList<VideoStreamRequest> requests = message.getData().getParcelableArrayList("videoStreamRequests");
        super.requestVideoStreams(requests);
    }
}
