/*
 * Serializable snapshot of one call session: its index, state, meeting ID, mode, layout list and
 * direction. It is Parcelable only through writeSerializable and readSerializable of the whole
 * object, so the SDKLayoutInfo entries in layoutInfos go through Java serialization along with it.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

import api.media.SDKLayoutInfo;

import java.io.Serializable;
import java.util.ArrayList;

/** 呼叫会话信息 */
public class CallSession implements Parcelable, Serializable {
    /**
     * Rebuilds the session by deserializing the whole object written by writeToParcel, so the two
     * methods must stay paired.
     */
    public static final Creator<CallSession> CREATOR = new Creator<CallSession>() {
        @Override
        public CallSession createFromParcel(Parcel source) {
            return (CallSession) source.readSerializable();
        }

        @Override
        public CallSession[] newArray(int size) {
            return new CallSession[size];
        }
    };

    /**
     * Fixed so that both ends of the parcel read the same class version. Changing the fields in an
     * incompatible way without changing it makes reading fail.
     */
    private static final long serialVersionUID = 244678362661959391L;

    /**
     * 呼叫标识
     */
    private int callIndex;

    /**
     * 会话状态
     */
    private CallState callState;

    /** 会议ID */
    private String meetingId;

    /** 呼叫类型 */
    private CallMode callMode;

    /**
     * 会议布局模式
     */
    private ArrayList<SDKLayoutInfo> layoutInfos = new ArrayList<>();

    /**
     * 是否去电
     */
    private boolean dialOut;

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }



    public CallMode getCallMode() {
        return callMode;
    }


    public void setCallMode(CallMode callMode) {
        this.callMode = callMode;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in this session.
     */
    public ArrayList<SDKLayoutInfo> getLayoutInfos() {
        return layoutInfos;
    }

    /**
     * Replaces the list that starts out empty. Passing null leaves getLayoutInfos returning null,
     * and toString then prints "layoutInfos=null".
     */
    public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
    }

    public boolean isDialOut() {
        return dialOut;
    }

    public void setDialOut(boolean dialOut) {
        this.dialOut = dialOut;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from their declaration, and includes the full
        // layout list's own toString.
        return "CallSession [callIndex=" + callIndex + ", callState=" + callState + ", callMode=" + callMode + ", dialOut=" + dialOut + ", meetingId=" + meetingId
                + ", layoutInfos=" + layoutInfos + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as a Serializable, so the object and every field value it holds
        // must be serializable when this is called.
        dest.writeSerializable(this);
    }
}
