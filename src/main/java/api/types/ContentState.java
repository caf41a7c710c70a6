/*
 * Whether shared content is being received. It crosses Parcels by Java serialization, so
 * writeToParcel and CREATOR must stay paired.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/** 内容接收状态 */
public enum ContentState implements Parcelable {

    /** 没有内容共享 */
    CONTENT_STATE_IDLE,
    /** 正在接收内容 */
    CONTENT_STATE_RECEIVING,
    ;

    /** Parcelled through Java serialization, which stores the constant's name. */
    public static final Creator<ContentState> CREATOR = new Creator<ContentState>() {
        @Override
        public ContentState createFromParcel(Parcel source) {
            // Enum deserialization resolves the stored name back to the existing constant, so
            // comparisons with == still hold.
            return (ContentState) source.readSerializable();
        }

        @Override
        public ContentState[] newArray(int size) {
            return new ContentState[size];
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
