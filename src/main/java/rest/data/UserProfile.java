/*
 * Stores a user as one ORMLite row keyed by id and passes it between components through a Parcel
 * as Java serialization. Because it implements Resource, which extends Serializable,
 * writeSerializable accepts this directly, and getId satisfies Resource.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user (contact, circle member or the login user). A table because UserNemoCircle links to it.
 * Parceled by serializing the whole object, like UserDevice.
 */
@DatabaseTable
public class UserProfile implements Resource, Parcelable {
    private static final long serialVersionUID = 2862716049123456201L;

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            // The cast only holds for parcels written by writeToParcel below.
            return (UserProfile) source.readSerializable();
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    /**
     * id = true makes this the primary key and it is not generated, so a caller must call setId
     * before saving; two profiles with the same id address the same row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private String profilePicture;
    @DatabaseField
    private String cellPhone;
    /**
     * Stored as an int column; this class gives its values no meaning.
     */
    @DatabaseField
    private int state;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object, so each field, the database columns included, crosses the
        // Parcel together.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
