package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/** 媒体类型, sent to the engine by name (the spelling Meida is the engine's) */
public enum MediaType implements Parcelable {

    /** 音频 */
    MeidaType_Audio,
    /** 人像视频 */
    MeidaType_PeopleVideo,
    ;

    /** Parcelled through Java serialization, which stores the constant's name. */
    public static final Creator<MediaType> CREATOR = new Creator<MediaType>() {
        @Override
        public MediaType createFromParcel(Parcel source) {
            return (MediaType) source.readSerializable();
        }

        @Override
        public MediaType[] newArray(int size) {
            return new MediaType[size];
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
