/*
 * Represents one device tied to a user, both as an ORMLite table row and as a Parcelable carried
 * by Java serialization. The string constants name columns for queries, and the nested Type and
 * Presence classes list values meant for the type and presence fields. Most fields are persisted,
 * but isPublicNemo is not, so it survives only within the object or its serialized copy. The
 * config field links to a Config row that ORMLite loads along with the device.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserDevice implements Resource, Parcelable {
    /**
     * Fixed so serialized copies still read back after the class changes; altering it makes older
     * copies fail to deserialize.
     */
    private static final long serialVersionUID = -5758025033263811826L;

    /**
     * Each constant repeats a persisted field's name, which ORMLite uses as the column name by
     * default, so renaming a field without its constant breaks queries built with it.
     */
    public static final String TYPE_FIELD = "type";

    public static final String USERPROFILEID_FIELD = "userProfileID";

    public static final String PRIVILEGE_FIELD = "privilege";

    public static final String SEEN_DEVICE_FIELD = "seenDevice";

    public static final String NEMO_NUMBER_FIELD = "nemoNumber";
    public static final String AVATAR_FIELD = "avatar";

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
     * XiaoYu User presence status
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

        /**
         * The user can't be contacted and will not receive calls because of the
         * busy status.
         */
        public static final String BUSY = "BUSY";

        /**
         * The user's presence is expired and will be offline.
         */
        public static final String EXPIRED = "EXPIRED";

        /**
         * LOCAL_RECORDING
         */
        public static final String LOCAL_RECORDING = "LOCAL_RECORDING";

        /**
         * ENPERTISE_MODE
         */
        public static final String ENPERTISE_MODE = "ENPERTISE_MODE";

    }

    public static final Creator<UserDevice> CREATOR = new Creator<UserDevice>() {

        @Override
        public UserDevice createFromParcel(Parcel source) {
            // Returns the object written by writeToParcel; the cast throws ClassCastException if
            // the parcel carried another type.
            return (UserDevice) source.readSerializable();
        }

        @Override
        public UserDevice[] newArray(int size) {
            return new UserDevice[size];
        }
    };

    /**
     * device id
     */
    @DatabaseField(id = true)
    private long id;

    /**
     * device type {@link UserDevice.Type}
     */
    @DatabaseField
    private int type;

    /**
     * user profile id
     */
    @DatabaseField
    private long userProfileID;

    /**
     * owner user name, not device name
     */
    @DatabaseField
    private String displayName;

    /**
     * device code
     */
    @DatabaseField
    private String deviceSN;

    /**
     * security key
     */
    @DatabaseField
    private String securityKey;

    /**
     * expiration time
     */
    @DatabaseField
    private long expirationTime;

    /**
     * user's privilege to this device
     */
    @DatabaseField
    private int privilege;

    /**
     * device's presence, one of {@link Presence}
     */
    @DatabaseField
    private String presence;
    @DatabaseField
    private boolean seenDevice;
    /**
     * Stored as the Config row's id; foreignAutoRefresh makes ORMLite query that row whenever a
     * device is loaded, and canBeNull lets a device have no config. Since parceling serializes the
     * whole graph, a non-null Config must itself be serializable at runtime.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Config config;
    @DatabaseField
    private String nemoNumber;
    /**
     * Has no DatabaseField, so it is never saved; a device read from the database reports false
     * until setPublicNemo is called.
     */
    private boolean isPublicNemo;

    @DatabaseField
    private long bindTime;

    /**
     * Starts as "" so a device built with the no-arg constructor has a non-null avatar before
     * setAvatar runs.
     */
    @DatabaseField
    private String avatar = "";

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    /**
     * Implements the Resource id accessor with the same value ORMLite uses as the primary key.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserProfileID() {
        return userProfileID;
    }

    public void setUserProfileID(long userProfileID) {
        this.userProfileID = userProfileID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public String getPresence() {
        return presence;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public boolean isSeenDevice() {
        return seenDevice;
    }

    public void setSeenDevice(boolean seenDevice) {
        this.seenDevice = seenDevice;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public void setNemoNumber(String nemoNumber) {
        this.nemoNumber = nemoNumber;
    }

    public boolean isPublicNemo() {
        return isPublicNemo;
    }

    public void setPublicNemo(boolean isPublicNemo) {
        this.isPublicNemo = isPublicNemo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the full object graph, including config and the unsaved isPublicNemo flag.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Prints every field except isPublicNemo; config is rendered through its own toString.
        return "UserDevice [id=" + id + ", type=" + type + ", userProfileID="
                + userProfileID + ", displayName=" + displayName
                + ", deviceSN=" + deviceSN + ", securityKey=" + securityKey
                + ", expirationTime=" + expirationTime + ", privilege="
                + privilege + ", presence=" + presence + ", seenDevice="
                + seenDevice + ", config=" + config + ", nemoNumber="
                + nemoNumber + ", bindTime=" + bindTime + ", avatar=" + avatar
                + "]";
    }

}
