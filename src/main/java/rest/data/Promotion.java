/*
 * Carries one promotion from the server JSON to the screens, plus a read flag the app sets itself.
 * It moves between components through a Parcel as Java serialization.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A promotion the server pushes or lists; field names are its JSON keys, and hasRead is kept
 * locally. Parceled by serializing the whole object.
 */
public class Promotion implements Serializable, Parcelable {
    private static final long serialVersionUID = -4027791656339581702L;

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            // The cast only holds for parcels written by writeToParcel below.
            return (Promotion) source.readSerializable();
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    private String id;
    private String activityUrl;
    private long startTime;
    /**
     * Defaults to false when the JSON has no such key, so a parsed promotion counts as unread
     * until setHasRead(true); it is serialized with the rest, so the flag survives a Parcel round
     * trip.
     */
    private boolean hasRead;

    public String getId() {
        return id;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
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
