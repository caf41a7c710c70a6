/*
 * Describes one recorded video file as an ORMLite row and as a Parcelable passed by Java
 * serialization. It is usually built from a KeyNemoEvent, whose values the event constructor
 * copies one by one before stamping the current local time. The primary key is favoriteId, not id;
 * id is an ordinary column behind getFileId and setFileId. durationString, httpThumbnail and
 * labelType are not stored and exist only in memory and in the serialized copy, while the string
 * constants name stored columns for queries.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class VodFile implements Serializable, Parcelable {

    private static final long serialVersionUID = -8455847146063921918L;

    /**
     * Each value matches a persisted field's name, which ORMLite uses as the column name by
     * default; FIELD_MEETING_ROOM_ID follows the same rule despite its different constant naming.
     */
    public static final String HASREAD_FIELD = "hasRead";
    public static final String DEVICE_FIELD = "device";
    public static final String OPERATOR_FIELD = "operator";
    public static final String TIMESTAMP_FIELD = "timestamp";
    public static final String START_TIME_FIELD = "startTime";
    public static final String FAVORITEID_FIELD = "favoriteId";
    public static final String FIELD_MEETING_ROOM_ID = "meetingRoomId";

    public static final Creator<VodFile> CREATOR = new Creator<VodFile>() {

        @Override
        public VodFile createFromParcel(Parcel source) {
            // Returns the object writeToParcel stored; a parcel holding another type fails the
            // cast.
            return (VodFile) source.readSerializable();
        }

        @Override
        public VodFile[] newArray(int size) {
            return new VodFile[size];
        }
    };

    /**
     * The row key; id = true means the caller must supply it, and two files with the same
     * favoriteId map to one row even if their file ids differ.
     */
    @DatabaseField(id = true)
    private long favoriteId;

    /**
     * A plain column, not the key, so several rows may share it; it is read and written through
     * getFileId and setFileId.
     */
    @DatabaseField()
    private long id;

    @DatabaseField
    private long author;

    @DatabaseField
    private long device;

    @DatabaseField
    private long operator;

    @DatabaseField
    private String thumbnail;

    @DatabaseField
    private String recordingId;

    @DatabaseField
    private int seqId;

    @DatabaseField
    private boolean endTag;

    @DatabaseField
    private long duration;

    @DatabaseField
    private long startTime;

    @DatabaseField
    private long endTime;

    @DatabaseField
    private long type;

    @DatabaseField
    private String fileName;

    @DatabaseField
    private String monthLabel;

    @DatabaseField
    private String deviceName;

    @DatabaseField
    private String startTimeText;

    @DatabaseField
    private int state;

    @DatabaseField
    private String publicID;

    @DatabaseField
    private String cryptoKey;

    /**
     * This and the next two fields have no DatabaseField, so a VodFile read from the database has
     * them null until they are set again.
     */
    private String durationString;

    private String httpThumbnail;

    private LabelType labelType;

    /**
     * True for objects built with the no-arg constructor; the KeyNemoEvent constructor overwrites
     * it with the event's value.
     */
    @DatabaseField
    private boolean openToCircle = true;

    @DatabaseField
    private String displayName;

    /**
     * local creation time in milliseconds
     */
    @DatabaseField
    private long timestamp;

    @DatabaseField
    private boolean hasRead;

    /**
     * Indicator for meeting room vod file
     */
    @DatabaseField
    private String meetingRoomId;

    /**
     * Not persisted; Java serialization writes the chosen constant by name, so renaming or
     * removing one breaks reading older serialized copies.
     */
    public enum LabelType {
        TODAY, YESTERDAY, MOMENT_AGO, MONTH
    }

    /**
     * ORMLite builds rows through a no-arg constructor, and declaring the event constructor
     * removes the default one, so this one has to stay.
     */
    public VodFile() {
        super();
    }

    /**
     * Copies the event's values but leaves publicID, monthLabel, deviceName, startTimeText,
     * hasRead, meetingRoomId and the unsaved display fields at their defaults. The event's getId
     * goes to the file id column, while its getFavoriteId becomes the row key. A null keyEvent
     * throws NullPointerException at the first call.
     */
    public VodFile(KeyNemoEvent keyEvent) {
        setFavoriteId(keyEvent.getFavoriteId());
        setAuthor(keyEvent.getAuthor());
        setDevice(keyEvent.getDevice());
        setDuration(keyEvent.getDuration());
        setEndTag(keyEvent.isEndTag());
        setEndTime(keyEvent.getEndTime());
        setFileName(keyEvent.getFileName());
        setFileId(keyEvent.getId());
        setRecordingId(keyEvent.getRecordingId());
        setSeqId(keyEvent.getSeqId());
        setStartTime(keyEvent.getStartTime());
        setThumbnail(keyEvent.getThumbnail());
        setType(keyEvent.getType());
        setState(keyEvent.getState());
        setCryptoKey(keyEvent.getCryptoKey());
        setDisplayName(keyEvent.getDisplayName());
        setOperator(keyEvent.getOperator());

        setOpenToCircle(keyEvent.isOpenToCircle());
        // The timestamp comes from this device's clock at construction, not from the event, so two
        // VodFiles built from one event one second apart differ by 1000 ms.
        setTimestamp(System.currentTimeMillis());
    }

    /**
     * Returns the id column, which is not the primary key.
     */
    public long getFileId() {
		return id;
	}

	public void setFileId(long id) {
		this.id = id;
	}

	public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMonthLabel() {
        return monthLabel;
    }

    public void setMonthLabel(String monthLabel) {
        this.monthLabel = monthLabel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getHttpThumbnail() {
        return httpThumbnail;
    }

    public void setHttpThumbnail(String httpThumbnail) {
        this.httpThumbnail = httpThumbnail;
    }

    public LabelType getLabelType() {
        return labelType;
    }

    public void setLabelType(LabelType labelType) {
        this.labelType = labelType;
    }

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    public String getPublicID() {
        return publicID;
    }

    public void setPublicID(String publicID) {
        this.publicID = publicID;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the full object, so the unsaved display fields and labelType cross the parcel
        // even though the database drops them.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Lists all fields, including the unsaved ones, so output from a freshly loaded row shows
        // those as null.
        return "VodFile{" +
                "favoriteId=" + favoriteId +
                ", id=" + id +
                ", author=" + author +
                ", device=" + device +
                ", operator=" + operator +
                ", thumbnail='" + thumbnail + '\'' +
                ", recordingId='" + recordingId + '\'' +
                ", seqId=" + seqId +
                ", endTag=" + endTag +
                ", duration=" + duration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", fileName='" + fileName + '\'' +
                ", monthLabel='" + monthLabel + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", startTimeText='" + startTimeText + '\'' +
                ", state=" + state +
                ", publicID='" + publicID + '\'' +
                ", cryptoKey='" + cryptoKey + '\'' +
                ", durationString='" + durationString + '\'' +
                ", httpThumbnail='" + httpThumbnail + '\'' +
                ", labelType=" + labelType +
                ", openToCircle=" + openToCircle +
                ", displayName='" + displayName + '\'' +
                ", timestamp=" + timestamp +
                ", hasRead=" + hasRead +
                ", meetingRoomId=" + meetingRoomId +
                '}';
    }
}
