/*
 * Holds one stored notification as plain fields and moves it between Android components through a
 * Parcel by Java serialization, so the parcel form and the serialized form are the same object
 * graph.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A stored notification: its id, event type, content text, the nemo it concerns and whether it
 * was read (0 new, 1 read). Parceled by serializing the whole object.
 */
public class Notification implements Serializable, Parcelable {
    /**
     * Writer and reader must carry the same value, or readSerializable fails with an
     * InvalidClassException instead of returning the object.
     */
    private static final long serialVersionUID = 5190874395265331069L;

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            // Reads back what writeToParcel wrote with writeSerializable; the cast only holds for
            // parcels this class wrote.
            return (Notification) source.readSerializable();
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    private String id;
    private String type;
    private String content;
    private long requesteeNemoId;
    /**
     * Kept as 0 or 1 rather than a boolean, so callers compare with numbers; setHasRead is the
     * only setter in the class.
     */
    private int hasRead;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getRequesteeNemoId() {
        return requesteeNemoId;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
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
