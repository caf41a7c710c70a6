/*
 * Record describing one file event, persisted through ORMLite and keyed by fileId. It carries
 * timing, author, device, type, an upload state, viewer flags and an optional favourite link.
 * startTime and device are indexed columns, and the string constants give column names for queries
 * on them and on type. duration, startTime and endTime are set independently, and nothing here
 * derives one from the others. Parcelable is built on Java serialization of the whole object.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class KeyNemoEvent implements Resource, Parcelable {

    /**
     * Serialized forms, parcels included, stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = -3545635219401329251L;

    /**
     * Values meant for state. Nothing enforces them, and a new object has state 0, which equals
     * REC_STATE_UPLOADING.
     */
    public static final int REC_STATE_UPLOADING = 0;
    public static final int REC_STATE_UPLOADED = 1;
    /**
     * These must match the field names startTime, type and device, because ORMLite uses field
     * names as column names unless told otherwise.
     */
    public static final String START_TIME_FIELD = "startTime";
    public static final String EVENT_TYPE = "type";
    public static final String DEVICE_ID = "device";

    /**
     * Reads back the Serializable written by writeToParcel and casts it.
     */
    public static final Parcelable.Creator<KeyNemoEvent> CREATOR = new Parcelable.Creator<KeyNemoEvent>() {
        @Override
        public KeyNemoEvent createFromParcel(final Parcel in) {
            return (KeyNemoEvent) in.readSerializable();
        }

        @Override
        public KeyNemoEvent[] newArray(final int size) {
            return new KeyNemoEvent[size];
        }
    };

    /**
     * Primary key that the caller supplies. getId and getFileId both return it, so they always
     * agree.
     */
    @DatabaseField(id = true)
    private long fileId;

    /**
     * operator and author are separate long values that are set independently.
     */
    @DatabaseField
    private long operator;

    @DatabaseField
    private String recordingId;

    @DatabaseField
    private int seqId;

    @DatabaseField
    private boolean endTag;

    @DatabaseField
    private String fileName;

    /**
     * Indexed, which speeds up queries that filter or sort by start time.
     */
    @DatabaseField(index = true)
    private long startTime;

    @DatabaseField
    private long endTime;

    @DatabaseField
    private long duration;

    @DatabaseField
    private String thumbnail;

    @DatabaseField
    private long author;

    /**
     * A plain long id rather than an ORMLite foreign field, so reading this row loads no device
     * object.
     */
    @DatabaseField(index = true)
    private long device;

    @DatabaseField
    private int type;

    @DatabaseField
    private String author_display_name;

    /**
     * 0 until set, which is the REC_STATE_UPLOADING value.
     */
    @DatabaseField
    private int state;

    /**
     * The boolean flags start as false on a new object.
     */
    @DatabaseField
    private boolean favority;

    @DatabaseField
    private boolean played;

    /**
     * Stored as plain text in the row like any other string column.
     */
    @DatabaseField
    private String cryptoKey;

    @DatabaseField
    private String displayName;


    /**
     * The only field given a non-default initial value: true on a new object. Rows read from the
     * database take the stored value.
     */
    @DatabaseField
    private boolean openToCircle = true;

    /**
     * 0 until set.
     */
    @DatabaseField
    private long favoriteId;

    @Override
    public long getId() {
        return fileId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }


    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public boolean isEndTag() {
        return endTag;
    }

    public void setEndTag(boolean endTag) {
        this.endTag = endTag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getAuthor() {
        return author;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public long getDevice() {
        return device;
    }

    public void setDevice(long device) {
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Accessor names keep the underscore of the field author_display_name.
     */
    public String getAuthor_display_name() {
        return author_display_name;
    }

    public void setAuthor_display_name(String author_display_name) {
        this.author_display_name = author_display_name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFavority() {
        return favority;
    }

    public void setFavority(boolean favority) {
        this.favority = favority;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }


    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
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
