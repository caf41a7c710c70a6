/*
 * Carries one conference's management settings: chairman mode, the chairman's URI, the local role,
 * and whether mute, far-end camera control and content are disabled. It crosses a Parcel by being
 * written and read as a single Serializable object.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ConfMgmtInfo implements Parcelable, Serializable {
    /**
     * Expects the parcel to hold one Serializable ConfMgmtInfo, which is what writeToParcel
     * writes.
     */
    public static final Creator<ConfMgmtInfo> CREATOR = new Creator<ConfMgmtInfo>() {
        @Override
        public ConfMgmtInfo createFromParcel(Parcel source) {
            return (ConfMgmtInfo) source.readSerializable();
        }

        @Override
        public ConfMgmtInfo[] newArray(int size) {
            return new ConfMgmtInfo[size];
        }
    };

    /**
     * isChairmanMode
     */
    private boolean isChairmanMode;

    /**
     * chairmanUri
     */
    private String chairmanUri;

    /**
     * confRole
     */
    private int confRole;

    /**
     * muteIsDisabled
     */
    private boolean muteIsDisabled;

    /**
     * feccIsDisabled
     */
    private boolean feccIsDisabled;

    /**
     * contentIsDisabled
     */
    private boolean contentIsDisabled;

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Puts the object in the parcel through Java serialization, so the fields written are whatever
     * the class declares at that moment.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public boolean isChairmanMode() {
        return isChairmanMode;
    }

    /**
     * The field is named isChairmanMode, so the assignment has no this prefix, yet it still sets
     * the field.
     */
    public void setChairmanMode(boolean chairmanMode) {
        isChairmanMode = chairmanMode;
    }

    public String getChairmanUri() {
        return chairmanUri;
    }

    public void setChairmanUri(String chairmanUri) {
        this.chairmanUri = chairmanUri;
    }

    /**
     * A plain int. No code in this class checks or limits the range of values.
     */
    public int getConfRole() {
        return confRole;
    }

    public void setConfRole(int confRole) {
        this.confRole = confRole;
    }

    public boolean isMuteIsDisabled() {
        return muteIsDisabled;
    }

    public void setMuteIsDisabled(boolean muteIsDisabled) {
        this.muteIsDisabled = muteIsDisabled;
    }

    public boolean isFeccIsDisabled() {
        return feccIsDisabled;
    }

    public void setFeccIsDisabled(boolean feccIsDisabled) {
        this.feccIsDisabled = feccIsDisabled;
    }

    public boolean isContentIsDisabled() {
        return contentIsDisabled;
    }

    public void setContentIsDisabled(boolean contentIsDisabled) {
        this.contentIsDisabled = contentIsDisabled;
    }

    @Override
    public String toString() {
        // Puts chairmanUri in single quotes, so a null URI prints as 'null'.
        return "ConfMgmtInfo{" +
            "isChairmanMode=" + isChairmanMode +
            ", chairmanUri='" + chairmanUri + '\'' +
            ", confRole=" + confRole +
            ", muteIsDisabled=" + muteIsDisabled +
            ", feccIsDisabled=" + feccIsDisabled +
            ", contentIsDisabled=" + contentIsDisabled +
            '}';
    }
}
