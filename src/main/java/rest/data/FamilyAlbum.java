/*
 * Non-persisted summary of one device's album: the device id, its display name, a cover string and
 * an unread count. Parcelable is built on serializing the whole object, and CREATOR casts it back.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FamilyAlbum implements Serializable, Parcelable {

    /**
     * Serialized forms stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 4454240816980492577L;

    private long deviceId;
    private String deviceDisplayName;
    private String albumCover;
    /**
     * Reads 0 until set.
     */
    private int unReadCount;


    /**
     * Reads back the Serializable written by writeToParcel and casts it.
     */
    public static final Parcelable.Creator<FamilyAlbum> CREATOR = new Parcelable.Creator<FamilyAlbum>() {
        @Override
        public FamilyAlbum createFromParcel(final Parcel in) {
            return (FamilyAlbum) in.readSerializable();
        }

        @Override
        public FamilyAlbum[] newArray(final int size) {
            return new FamilyAlbum[size];
        }
    };

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(this);
    }
}
