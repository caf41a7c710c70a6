/*
 * Bundles a UserDevice, a CloudMeetingRoom and three flags into one object that can be passed
 * through an Android Parcel by Java serialization. Nothing here stores it in a database or
 * requires either nested object to be set, so either may be null.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
* Merge UserDevice & CloudMeetingRoom
*/
public class WrappedDevice implements Serializable, Parcelable {

    public static final Creator<WrappedDevice> CREATOR = new Creator<WrappedDevice>() {

        @Override
        public WrappedDevice createFromParcel(Parcel source) {
            // Reads back the whole graph written by writeToParcel, giving fresh copies of the
            // nested device and room rather than the sender's instances.
            return (WrappedDevice) source.readSerializable();
        }

        @Override
        public WrappedDevice[] newArray(int size) {
            return new WrappedDevice[size];
        }

    };

    private UserDevice userDevice;
    private boolean haveNettoolAdvice;
    private CloudMeetingRoom cmr;
    private boolean privacy;

    private boolean xiaoyuLiveRedtipVisibility;

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public boolean isHaveNettoolAdvice() {
        return haveNettoolAdvice;
    }

    public void setHaveNettoolAdvice(boolean haveNettoolAdvice) {
        this.haveNettoolAdvice = haveNettoolAdvice;
    }

    public CloudMeetingRoom getCmr() {
        return cmr;
    }

    public void setCmr(CloudMeetingRoom cmr) {
        this.cmr = cmr;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
    }

    public boolean isXiaoyuLiveRedtipVisibility() {
        return xiaoyuLiveRedtipVisibility;
    }

    public void setXiaoyuLiveRedtipVisibility(boolean xiaoyuLiveRedtipVisibility) {
        this.xiaoyuLiveRedtipVisibility = xiaoyuLiveRedtipVisibility;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes both nested objects too, so each must be serializable at runtime or the write
        // fails.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        // Prints userDevice and cmr through their own toString methods; a null one prints as
        // "null".
        return "WrappedDevice{" +
                "userDevice=" + userDevice +
                ", haveNettooleAdvice=" + haveNettoolAdvice +
                ", cmr=" + cmr +
                ", privacy=" + privacy +
                ", xiaoyuLiveRedtipVisibility=" + xiaoyuLiveRedtipVisibility +
                '}';
    }
}
