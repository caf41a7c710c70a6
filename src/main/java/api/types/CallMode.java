/*
 * Lists the modes a call runs in. It is Parcelable because it writes itself as a Java
 * Serializable.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/** 会议模式类型 */
public enum CallMode implements Parcelable {

    /**
     * 音视频会场呼叫或接听
     */
    CallMode_AudioVideo,
    /**
     * 只音频会场呼叫或接听
     */
    CallMode_AudioOnly,

    //for Conf Provider begin
    /**
     * 被订阅呼叫
     */
    CallMode_Observer,

    /** 订阅会场呼叫 */
    CallMode_Observed,

    /**Tel呼叫*/
    CallMode_Tel,
    //for Conf Provider end
    ;

    /**
     * Returns the same enum constant that was written, since enum deserialization resolves by
     * name. Renaming a constant breaks parcels read across builds.
     */
    public static final Creator<CallMode> CREATOR = new Creator<CallMode>() {
        @Override
        public CallMode createFromParcel(Parcel source) {
            return (CallMode) source.readSerializable();
        }

        @Override
        public CallMode[] newArray(int size) {
            return new CallMode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

}
