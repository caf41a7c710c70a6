/*
 * Lists the states of a recording. It is Parcelable because it writes itself as a Java
 * Serializable.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 录制状态
 * 
 * 
 */
public enum RecordingState implements Parcelable {
    /** 空闲 */
    RECORDING_STATE_IDLE,
    /** 开始录制中 */
    RECORDING_STATE_STARTING,
    /** 录制中 */
    RECORDING_STATE_ACTING,
    /** 停止录制中 */
    RECORDING_STATE_STOPING,
    /** 停止不活跃 */
    RECORDING_STATE_INACT;
    /**
     * Returns the constant written by writeToParcel. It resolves by name, so renaming a constant
     * breaks parcels read across builds while reordering does not.
     */
    public static final Creator<RecordingState> CREATOR = new Creator<RecordingState>() {
        @Override
        public RecordingState createFromParcel(Parcel source) {
            return (RecordingState) source.readSerializable();
        }

        @Override
        public RecordingState[] newArray(int size) {
            return new RecordingState[size];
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
