package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A request to join a nemo, as the server lists it. Only passed on in a Bundle, so it is
 * parceled by serializing the whole object.
 */
public class NemoReqInfo implements Serializable, Parcelable {
    private static final long serialVersionUID = -7093521166457082203L;

    public static final Creator<NemoReqInfo> CREATOR = new Creator<NemoReqInfo>() {
        @Override
        public NemoReqInfo createFromParcel(Parcel source) {
            return (NemoReqInfo) source.readSerializable();
        }

        @Override
        public NemoReqInfo[] newArray(int size) {
            return new NemoReqInfo[size];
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
