/*
 * Carries one operation activity from the server JSON to the screens, with two enums that name the
 * numeric codes in type and status. Comparisons go through getType() and getValue() instead of
 * ordinal(), so the wire numbers stay fixed whatever the order of the constants. It is sent
 * between components through a Parcel as Java serialization.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An operation activity (welcome screen or layer) as the server sends it; field names are its
 * JSON keys. Parceled by serializing the whole object.
 */
public class OperationActivity implements Serializable, Parcelable {
    private static final long serialVersionUID = 1468097241387530118L;

    /**
     * Wire values of type: WELCOME is 1 and LAYER is 2, so an activity with getType() of 2 is a
     * layer. Only constants are given; nothing here turns an int back into a constant.
     */
    public enum OperationActivityType {
        WELCOME(1), LAYER(2);

        private final int type;

        OperationActivityType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Wire values of status: compare getStatus() with DELETED.getValue(), which is 1, to spot a
     * deleted activity.
     */
    public enum OperationActivityStatus {
        NORMAL(0), DELETED(1);

        private final int value;

        OperationActivityStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final Creator<OperationActivity> CREATOR = new Creator<OperationActivity>() {
        @Override
        public OperationActivity createFromParcel(Parcel source) {
            // Reads back the object writeToParcel serialized; the cast only holds for parcels this
            // class wrote.
            return (OperationActivity) source.readSerializable();
        }

        @Override
        public OperationActivity[] newArray(int size) {
            return new OperationActivity[size];
        }
    };

    private String id;
    private int type;
    private int status;
    /**
     * startTime and expireTime are kept as the server sends them; this class checks neither their
     * unit nor their order.
     */
    private long startTime;
    private long expireTime;
    private long displayDuration;
    private String url;
    private String image1;
    private String image2;
    /**
     * frequency, clickable and targetType stay ints as received; clickable is not a boolean, so
     * callers test it against a number.
     */
    private int frequency;
    private int clickable;
    private int targetType;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getDisplayDuration() {
        return displayDuration;
    }

    public String getUrl() {
        return url;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getClickable() {
        return clickable;
    }

    public int getTargetType() {
        return targetType;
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
