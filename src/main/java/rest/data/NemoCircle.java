/*
 * Stores a circle row keyed by the server's id, with its manager profile and its nemo device as
 * foreign rows and its user and device members as collections. Both foreign fields auto-refresh
 * and both collections are eager. As a result, querying one circle also loads the manager, the
 * device and every member row. Between components it travels as a serialized object in a Parcel.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored form of a nemo circle (the REST form is po.NemoCircleRestData, whose member lists hold
 * CommunityUser/CommunityNemo). Its members are the UserNemoCircle and DeviceNemoCircle rows whose
 * "circle" field points here. Parceled by serializing the whole object.
 */
@DatabaseTable
public class NemoCircle implements Resource, Parcelable {
    private static final long serialVersionUID = 6021787305118873590L;

    public static final Creator<NemoCircle> CREATOR = new Creator<NemoCircle>() {
        @Override
        public NemoCircle createFromParcel(Parcel source) {
            return (NemoCircle) source.readSerializable();
        }

        @Override
        public NemoCircle[] newArray(int size) {
            return new NemoCircle[size];
        }
    };

    /**
     * The id is the primary key and is not generated, so it must be set before the row is created.
     */
    @DatabaseField(id = true)
    private long id;
    /**
     * Only the profile's id column is stored here. foreignAutoRefresh makes a query fill in the
     * rest of the profile from its own table.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserProfile manager;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserDevice nemo;
    /**
     * Eager means the member rows are read when the circle is queried, not on first iteration.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<UserNemoCircle> users;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<DeviceNemoCircle> nemos;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserProfile getManager() {
        return manager;
    }

    public void setManager(UserProfile manager) {
        this.manager = manager;
    }

    public UserDevice getNemo() {
        return nemo;
    }

    public void setNemo(UserDevice nemo) {
        this.nemo = nemo;
    }

    public ForeignCollection<UserNemoCircle> getUsers() {
        return users;
    }

    public ForeignCollection<DeviceNemoCircle> getNemos() {
        return nemos;
    }

    /**
     * These setters replace only the in-memory reference; the database keeps membership in the
     * member rows' circle column.
     */
    public void setUsers(ForeignCollection<UserNemoCircle> users) {
        this.users = users;
    }

    public void setNemos(ForeignCollection<DeviceNemoCircle> nemos) {
        this.nemos = nemos;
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
