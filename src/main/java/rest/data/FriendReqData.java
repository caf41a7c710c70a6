package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A friend request or invitation in the server's list. Only passed on in a Bundle, so it is
 * parceled by serializing the whole object.
 */
public class FriendReqData implements Serializable, Parcelable {
    private static final long serialVersionUID = 4120375529615370824L;

    public static final Creator<FriendReqData> CREATOR = new Creator<FriendReqData>() {
        @Override
        public FriendReqData createFromParcel(Parcel source) {
            return (FriendReqData) source.readSerializable();
        }

        @Override
        public FriendReqData[] newArray(int size) {
            return new FriendReqData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
