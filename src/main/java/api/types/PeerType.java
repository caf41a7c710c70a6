package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/** 对端类型 (the kind of far end of a call) */
public enum PeerType implements Parcelable {

    /** 点对点呼叫 */
    PeerType_Peer,
    ;

    /** Parcelled through Java serialization, which stores the constant's name. */
    public static final Creator<PeerType> CREATOR = new Creator<PeerType>() {
        @Override
        public PeerType createFromParcel(Parcel source) {
            return (PeerType) source.readSerializable();
        }

        @Override
        public PeerType[] newArray(int size) {
            return new PeerType[size];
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
