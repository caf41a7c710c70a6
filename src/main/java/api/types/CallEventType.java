/*
 * Lists the kinds of in-call event. It is Parcelable because it writes itself as a Java
 * Serializable.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/** 会议信息 */
public enum CallEventType implements Parcelable {
    CALL_EVENT_BUZZER, CALL_EVENT_EMOTICON, CALL_EVENT_CHANGE_TEL, CALL_EVENT_CHARGE_UPDATED, CALL_EVENT_UNKNOWN, CALL_EVENT_CHARGE_PROMPT;
    /**
     * Reads back the constant that was written as a Serializable. Enum serialization resolves by
     * constant name, so renaming a constant breaks reading, while reordering does not.
     */
    public static final Creator<CallEventType> CREATOR = new Creator<CallEventType>() {
        @Override
        public CallEventType createFromParcel(Parcel source) {
            return (CallEventType) source.readSerializable();
        }

        @Override
        public CallEventType[] newArray(int size) {
            return new CallEventType[size];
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
