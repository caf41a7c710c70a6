package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The user's recording storage space as the server reports it. Stored pinned at id 1; parceled
 * by serializing the whole object.
 */
public class VodStorageSpace implements Serializable, Parcelable {
    private static final long serialVersionUID = 6637451290482137510L;

    public static final Creator<VodStorageSpace> CREATOR = new Creator<VodStorageSpace>() {
        @Override
        public VodStorageSpace createFromParcel(Parcel source) {
            return (VodStorageSpace) source.readSerializable();
        }

        @Override
        public VodStorageSpace[] newArray(int size) {
            return new VodStorageSpace[size];
        }
    };

    private long id;

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
