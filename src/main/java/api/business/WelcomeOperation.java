/*
 * Stores one welcome-screen operation, built from an OperationActivity, as an ORMLite table row
 * and passes it between Android components. Every instance starts with the fixed id STATIC_ID, and
 * since that field is the table's primary key, instances that keep it all map to the same row.
 * Parceling writes the whole object through Java serialization, so Serializable is what makes the
 * Parcelable side work.
 */
package api.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import rest.data.OperationActivity;

@DatabaseTable
public class WelcomeOperation implements Serializable, Parcelable {

    /**
     * Fixes the version checked when a serialized copy, including a parceled one, is read back;
     * changing the fields without care can make older copies unreadable.
     */
    private static final long serialVersionUID = -2659682265004941291L;

    /**
     * Primary key of the table; the field initializer runs in both constructors, so every new
     * instance gets STATIC_ID.
     */
    @DatabaseField(id = true)
    private long id = STATIC_ID;
    @DatabaseField
    private String operationId;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long expireTime;
    @DatabaseField
    private long displayDuration;
    @DatabaseField
    private String url;
    @DatabaseField
    private String image1;
    @DatabaseField
    private String image2;
    @DatabaseField
    private int frequency;
    @DatabaseField
    private int clickable;
    @DatabaseField
    private int targetType;
    /**
     * Not filled by the OperationActivity constructor, so it stays 0 until setLastShowTime is
     * called.
     */
    @DatabaseField
    private long lastShowTime;

    /**
     * Static, so it is set before any instance field initializer reads it for id.
     */
    public static final long STATIC_ID = 1;

    /**
     * ORMLite needs a no-argument constructor to create objects when it reads rows.
     */
    public WelcomeOperation() {
    }

    /**
     * Copies every field from the operation except id and lastShowTime, which keep STATIC_ID and
     * 0.
     */
    public WelcomeOperation(OperationActivity op) {
        this.operationId = op.getId();
        this.startTime = op.getStartTime();
        this.expireTime = op.getExpireTime();
        this.displayDuration = op.getDisplayDuration();
        this.url = op.getUrl();
        this.image1 = op.getImage1();
        this.image2 = op.getImage2();
        this.frequency = op.getFrequency();
        this.clickable = op.getClickable();
        this.targetType = op.getTargetType();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(long displayDuration) {
        this.displayDuration = displayDuration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes this object as one Serializable; createFromParcel reads it back with
        // readSerializable and casts it, so both sides must stay in step.
        dest.writeSerializable(this);
    }

    public static final Parcelable.Creator<WelcomeOperation> CREATOR = new Parcelable.Creator<WelcomeOperation>() {
        @Override
        public WelcomeOperation createFromParcel(Parcel source) {
            return (WelcomeOperation) source.readSerializable();
        }

        @Override
        public WelcomeOperation[] newArray(int size) {
            return new WelcomeOperation[size];
        }
    };

    @Override
    public String toString() {
        return "WelcomeOperation [id=" + id + ", operationId=" + operationId
                + ", startTime=" + startTime + ", expireTime=" + expireTime
                + ", displayDuration=" + displayDuration + ", url=" + url
                + ", image1=" + image1 + ", image2=" + image2 + ", frequency="
                + frequency + ", clickable=" + clickable + ", targetType="
                + targetType + ", lastShowTime=" + lastShowTime + "]";
    }

}
