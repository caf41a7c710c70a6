/*
 * Join record that links one UserDevice to one NemoCircle and adds privacy, adminDisplayName and
 * nemoNumber values, persisted through ORMLite. device and circle are required foreign fields: the
 * row stores their ids, and foreignAutoRefresh loads the referenced objects when this row is read.
 * Parcelable is built on Java serialization of the whole object, and that includes the referenced
 * device and circle objects.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DeviceNemoCircle implements Resource, Parcelable {

    /**
     * Serialized forms stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = -5758025033263811826L;

    /**
     * Column names for queries. ORMLite names a foreign column after its field plus "_id", which
     * gives device_id and circle_id.
     */
    public static final String DEVICE_FIELD = "device_id";
    public static final String CIRCLE_FIELD = "circle_id";


    /**
     * Reads back the Serializable written by writeToParcel and casts it.
     */
    public static final Parcelable.Creator<DeviceNemoCircle> CREATOR = new Parcelable.Creator<DeviceNemoCircle>() {
        @Override
        public DeviceNemoCircle createFromParcel(final Parcel in) {
            return (DeviceNemoCircle) in.readSerializable();
        }

        @Override
        public DeviceNemoCircle[] newArray(final int size) {
            return new DeviceNemoCircle[size];
        }
    };

    /**
     * The database assigns the id on create. Before insert it stays 0.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * canBeNull = false: creating a row without a device or circle fails.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private UserDevice device;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private NemoCircle circle;

    /**
     * Boolean object rather than boolean, so null means unset, which is distinct from false.
     */
    @DatabaseField
    private Boolean privacy;

    @DatabaseField
    private String adminDisplayName;


    /**
     * Plain string column. It is not derived from device or circle.
     */
    @DatabaseField
    private String nemoNumber;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserDevice getDevice() {
        return device;
    }

    public void setDevice(UserDevice device) {
        this.device = device;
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

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public void setAdminDisplayName(String adminDisplayName) {
        this.adminDisplayName = adminDisplayName;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(this);

    }

    @Override
    public String toString() {
        return "DeviceNemoCircle [id=" + id + ", device=" + device
                + ", circle=" + circle + ", privacy=" + privacy + "]";
    }

    /**
     * Int codes. No field in this class stores or checks them.
     */
    public static class Type {
        public static final int SOFT = 1;
        public static final int HARD = 2;
    }

    /**
     * Presence state strings. No field in this class stores or checks them.
     */
    public static class Presence {
        public static final String OFFLINE = "OFFLINE";
        public static final String ONLINE = "ONLINE";
        public static final String DND = "DND";
    }
}
