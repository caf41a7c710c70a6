/*
 * Carries one network-tool advice: its id and type, the nemo it concerns and its creation time.
 * Callers can read back only the nemo id and the creation time, while the id and type are set but
 * have no getters. It is moved as a serialized object inside a Parcel, so CREATOR returns exactly
 * what writeToParcel wrote.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Network-tool advice pushed for a nemo (NEMO_NETTOOL_ADVICE). Parceled by serializing the whole
 * object.
 */
public class NemoNettoolAdvice implements Serializable, Parcelable {
    private static final long serialVersionUID = -8861349716021484735L;

    public static final Creator<NemoNettoolAdvice> CREATOR = new Creator<NemoNettoolAdvice>() {
        @Override
        public NemoNettoolAdvice createFromParcel(Parcel source) {
            // The cast holds because writeToParcel writes only this object.
            return (NemoNettoolAdvice) source.readSerializable();
        }

        @Override
        public NemoNettoolAdvice[] newArray(int size) {
            return new NemoNettoolAdvice[size];
        }
    };

    private String id;
    private String adviceType;
    private long nemoId;
    private long createTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }
}
