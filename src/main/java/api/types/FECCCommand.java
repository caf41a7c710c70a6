/*
 * Lists far-end camera control commands in three groups: pan left and right, tilt up and down, and
 * zoom. It is Parcelable because it writes itself as a Serializable.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/** FECC命令 */
public enum FECCCommand implements Parcelable{
    FECC_TURN_LEFT,
    FECC_STEP_LEFT,
    FECC_TURN_RIGHT,
    FECC_STEP_RIGHT,
    FECC_TURN_STOP,
    
    TILT_CAMERA_TURN_UP,
    TILT_CAMERA_STEP_UP,
    TILT_CAMERA_TURN_DOWN,
    TILT_CAMERA_STEP_DOWN,
    TILT_CAMERA_TURN_STOP,
    
    FECC_ZOOM_IN,
    FECC_ZOOM_OUT,
    ;

    /**
     * Rebuilds the constant written by writeToParcel. It resolves by name, so renaming a constant
     * breaks reading while reordering does not.
     */
    public static final Creator<FECCCommand> CREATOR = new Creator<FECCCommand>() {
        @Override
        public FECCCommand createFromParcel(Parcel source) {
            return (FECCCommand) source.readSerializable();
        }

        @Override
        public FECCCommand[] newArray(int size) {
            return new FECCCommand[size];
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
