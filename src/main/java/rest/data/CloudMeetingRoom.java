/*
 * Persisted record of a meeting room's number, display name and password, keyed by a string id and
 * stored through ORMLite. Parcelable is built on Java serialization: writeToParcel writes the
 * whole object as one Serializable, and CREATOR reads it back and casts it. equals and hashCode
 * both use all four fields.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * With no table name given, ORMLite derives the table name from the class name.
 */
@DatabaseTable
public class CloudMeetingRoom implements Serializable, Parcelable {
    /**
     * A fixed serialVersionUID keeps serialized forms, including parcels, readable only while this
     * value stays the same.
     */
    private static final long serialVersionUID = -5659682265004941391L;

    public static final String FIELD_ID = "id";
    public static final long STATIC_ID = 1;

    /**
     * Primary key that the caller supplies. It is not generated, so it must be set before the row
     * is created.
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * defaultValue is the column default in the schema. The Java field itself starts as null until
     * set.
     */
    @DatabaseField(defaultValue = "")
    private String meetingNumber;

    @DatabaseField(defaultValue = "")
    private String displayName;

    @DatabaseField(defaultValue = "")
    private String password;

    /**
     * Reverses writeToParcel: reads the Serializable form and casts it. This works only for
     * parcels written by writeToParcel.
     */
    public static final Parcelable.Creator<CloudMeetingRoom> CREATOR = new Parcelable.Creator<CloudMeetingRoom>() {
        @Override
        public CloudMeetingRoom createFromParcel(final Parcel in) {
            return (CloudMeetingRoom) in.readSerializable();
        }

        @Override
        public CloudMeetingRoom[] newArray(final int size) {
            return new CloudMeetingRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "CloudMeetingRoom{" +
                "id='" + id + '\'' +
                ", meetingNumber='" + meetingNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Same reference short-cuts. A null or a different runtime class, subclasses included, is
        // never equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloudMeetingRoom that = (CloudMeetingRoom) o;

        // Each field comparison is null-safe: two nulls match, and a null against a value does
        // not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (meetingNumber != null ? !meetingNumber.equals(that.meetingNumber) : that.meetingNumber != null)
            return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        // Negates the mismatch test, so this returns true only when the passwords also match.
        return !(password != null ? !password.equals(that.password) : that.password != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (meetingNumber != null ? meetingNumber.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
}
