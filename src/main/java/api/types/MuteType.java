/*
 * Lists media directions used as mute types. It is Parcelable because it writes itself as a
 * Serializable.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/** 静音类型 */
public enum MuteType implements Parcelable {

    inactive, recvonly, sendonly, sendrecv;

    public static final Creator<MuteType> CREATOR = new Creator<MuteType>() {
        @Override
        public MuteType createFromParcel(Parcel source) {
            return (MuteType) source.readSerializable();
        }

        @Override
        public MuteType[] newArray(int size) {
            return new MuteType[size];
        }
    };

    /**
     * True only for inactive and recvonly, the two values that include no sending. For example,
     * sendonly gives false. A null argument gives false.
     */
    public static boolean isSendMute(MuteType type){

        return type==inactive || type==MuteType.recvonly;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
};
