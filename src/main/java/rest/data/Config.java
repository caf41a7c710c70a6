/*
 * Settings record keyed by a long id, persisted through ORMLite and exposed to Resource through
 * getId. It holds two counts, several string-coded options, a useMode code and five boolean flags.
 * The string constants and the two nested enums supply string codes, but nothing in this class
 * ties them to a field or checks stored values against them. Parcelable is built on Java
 * serialization of the whole object. Resource must be a Serializable subtype, since
 * writeSerializable(this) only accepts a Serializable.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Config implements Resource, Parcelable {

    /**
     * Serialized forms, parcels included, stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = -2704786888425270806L;

    /**
     * Two of the possible string codes for a nemo type. NemoType below reuses "0" and "1" with
     * other names, so the same code reads differently depending on which set is used.
     */
    public static final String NEMO_TYPE_HOME = "0";

    public static final String NEMO_TYPE_ENTERPRISE = "1";

    /**
     * Names for building queries. They must match the field names enableAutoRecord and
     * hasObserverPermission, because ORMLite uses the field name as the column name unless one is
     * given.
     */
    public static final String FIELD_ENABLE_AUTO_RECORD = "enableAutoRecord";
    public static final String FIELD_HAS_OBSERVER_PERMISSION = "hasObserverPermission";

    /**
     * Reads back the Serializable written by writeToParcel and casts it.
     */
    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(final Parcel in) {
            return (Config) in.readSerializable();
        }

        @Override
        public Config[] newArray(final int size) {
            return new Config[size];
        }
    };

    /**
     * Each constant wraps a string code that getType returns. For example, PUBLIC.getType()
     * returns "2". Compare by code rather than ordinal when matching stored strings.
     */
    public static enum NemoType {
        PRIVATE("0"),
        EXPERIENCE("1"),
        PUBLIC("2");

        private String type;

        private NemoType(String _type) {
            this.type = _type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * The codes happen to equal the ordinals: OFF has ordinal 2 and getType "2". Matching on
     * getType still keeps stored strings correct if the constants are reordered.
     */
    public static enum EnableAutoRecordType {
        ONLY_CHILDREN("0"),
        ALL("1"),
        OFF("2");

        private String type;

        private EnableAutoRecordType(String _type) {
            this.type = _type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Primary key that the caller supplies. ORMLite does not generate it, so set it before
     * creating the row.
     */
    @DatabaseField(id = true)
    private long id;

    /**
     * Both counts start at 0 until set or loaded.
     */
    @DatabaseField
    private int numInCircle;

    @DatabaseField
    private int numInMultipleCall;

    /**
     * The string options start as null on a new object, until set or loaded.
     */
    @DatabaseField
    private String autoRecord;

    @DatabaseField
    private String receiveCallNemoNotification;

    @DatabaseField
    private String receiveWatchNemoNotification;

    @DatabaseField
    private String enableAutoRecord;

    @DatabaseField
    private String nemoType;

    /**
     * A new object starts with "0". A row read from the database replaces it with the stored
     * value.
     */
    @DatabaseField
    private String useMode = "0";

    /**
     * Every boolean flag starts as false on a new object.
     */
    @DatabaseField
    private boolean hasObserverPermission = false;

    @DatabaseField
    private boolean disableReminderIncall = false;

    @DatabaseField
    private boolean contactObserverOnly = false;

    @DatabaseField
    private boolean observerAutoMute = false;

    @DatabaseField
    private boolean disableRecordWhenMonitor = false;


    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNumInCircle() {
        return numInCircle;
    }

    public void setNumInCircle(int numInCircle) {
        this.numInCircle = numInCircle;
    }

    public int getNumInMultipleCall() {
        return numInMultipleCall;
    }

    public void setNumInMultipleCall(int numInMultipleCall) {
        this.numInMultipleCall = numInMultipleCall;
    }

    public String getAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(String autoRecord) {
        this.autoRecord = autoRecord;
    }

    public String getReceiveCallNemoNotification() {
        return receiveCallNemoNotification;
    }

    public void setReceiveCallNemoNotification(String receiveCallNemoNotification) {
        this.receiveCallNemoNotification = receiveCallNemoNotification;
    }

    public String getReceiveWatchNemoNotification() {
        return receiveWatchNemoNotification;
    }

    public void setReceiveWatchNemoNotification(String receiveWatchNemoNotification) {
        this.receiveWatchNemoNotification = receiveWatchNemoNotification;
    }

    public String getEnableAutoRecord() {
        return enableAutoRecord;
    }

    public void setEnableAutoRecord(String enableAutoRecord) {
        this.enableAutoRecord = enableAutoRecord;
    }

    public String getNemoType() {
        return nemoType;
    }

    public void setNemoType(String nemoType) {
        this.nemoType = nemoType;
    }

    public String getUseMode() {
        return useMode;
    }

    public void setUseMode(String useMode) {
        this.useMode = useMode;
    }

    public boolean isHasObserverPermission() {
        return hasObserverPermission;
    }

    public void setHasObserverPermission(boolean hasObserverPermission) {
        this.hasObserverPermission = hasObserverPermission;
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
        return "Config{" +
                "id=" + id +
                ", numInCircle=" + numInCircle +
                ", numInMultipleCall=" + numInMultipleCall +
                ", autoRecord='" + autoRecord + '\'' +
                ", receiveCallNemoNotification='" + receiveCallNemoNotification + '\'' +
                ", receiveWatchNemoNotification='" + receiveWatchNemoNotification + '\'' +
                ", enableAutoRecord='" + enableAutoRecord + '\'' +
                ", nemoType='" + nemoType + '\'' +
                ", useMode='" + useMode + '\'' +
                ", hasObserverPermission=" + hasObserverPermission +
                ", disableReminderIncall=" + disableReminderIncall +
                ", contactObserverOnly=" + contactObserverOnly +
                ", observerAutoMute=" + observerAutoMute +
                ", disableRecordWhenMonitor=" + disableRecordWhenMonitor +
                '}';
    }

    /**
     * Accessors for the remaining boolean flags. Each starts as false until set or loaded from a
     * row.
     */
    public boolean isDisableReminderIncall() {
        return disableReminderIncall;
    }

    public void setDisableReminderIncall(boolean disableReminderIncall) {
        this.disableReminderIncall = disableReminderIncall;
    }

    public boolean isContactObserverOnly() {
        return contactObserverOnly;
    }

    public void setContactObserverOnly(boolean contactObserverOnly) {
        this.contactObserverOnly = contactObserverOnly;
    }

    public boolean isObserverAutoMute() {
        return observerAutoMute;
    }

    public void setObserverAutoMute(boolean observerAutoMute) {
        this.observerAutoMute = observerAutoMute;
    }

    /**
     * Last flag. Like the others, it is a stored column with no logic attached.
     */
    public boolean isDisableRecordWhenMonitor() {
        return disableRecordWhenMonitor;
    }

    public void setDisableRecordWhenMonitor(boolean disableRecordWhenMonitor) {
        this.disableRecordWhenMonitor = disableRecordWhenMonitor;
    }
}
