/*
 * Links one UserProfile to one NemoCircle as an ORMLite row, with an optional privacy flag, and
 * can travel through an Android Parcel by Java serialization. The nested Type and Presence classes
 * hold constants that nothing in this class reads.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserNemoCircle implements Resource, Parcelable {
    private static final long serialVersionUID = -5758025033263811826L;

    /**
     * ORMLite names a foreign column after its field plus "_id", so these values match the circle
     * and user columns for use in queries.
     */
    public static final String CIRCLE_FIELD = "circle_id";

    public static final String USER_FIELD = "user_id";

    public static final Creator<UserNemoCircle> CREATOR = new Creator<UserNemoCircle>() {

        @Override
        public UserNemoCircle createFromParcel(Parcel source) {
            return (UserNemoCircle) source.readSerializable();
        }

        @Override
        public UserNemoCircle[] newArray(int size) {
            return new UserNemoCircle[size];
        }
    };

    /**
     * device types
     */
    public static class Type {
        /**
         * software Nemos
         */
        public static final int SOFT = 1;
        /**
         * hardware Nemos
         */
        public static final int HARD = 2;
    }

    /**
     * Nemo presence status
     *
     */
    public static class Presence {
        /**
         * User's NemoDevice is currently online.
         */
        public static final String ONLINE = "ONLINE";

        /**
         * User's NemoDevice is currently offline.
         */
        public static final String OFFLINE = "OFFLINE";

        /**
         * The user activated do-not-disturb mode and will not receive calls.
         */
        public static final String DND = "DND";

    }

    /**
     * generatedId lets the database assign the key on insert, so a new link needs no id set first.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * canBeNull = false makes the column NOT NULL, so saving a link without a user or circle
     * fails; foreignAutoRefresh loads the full UserProfile and NemoCircle rows whenever a link is
     * read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UserProfile user;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private NemoCircle circle;

    /**
     * A Boolean rather than boolean, so null means no value was given and getPrivacy may return
     * null.
     */
    @DatabaseField
    private Boolean privacy;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public NemoCircle getCircle() {
        return circle;
    }

    public void setCircle(NemoCircle circle) {
        this.circle = circle;
    }

    public Boolean getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Boolean privacy) {
        this.privacy = privacy;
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
