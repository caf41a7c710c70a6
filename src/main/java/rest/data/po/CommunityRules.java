/*
 * A single named permission rule, a string name paired with a nullable Boolean value, that can
 * travel both as a Java Serializable and as an Android Parcelable.
 */
package rest.data.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CommunityRules implements Serializable, Parcelable {
    private static final long serialVersionUID = 1651628804873826847L;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels the whole object through Java serialization, so createFromParcel has to read it
        // back with readSerializable, and serialVersionUID must stay the same for parceled data to
        // load.
        dest.writeSerializable(this);
    }

    public static final Parcelable.Creator<CommunityRules> CREATOR = new Creator<CommunityRules>() {
        @Override
        public CommunityRules createFromParcel(Parcel source) {

            return (CommunityRules) source.readSerializable();
        }

        @Override
        public CommunityRules[] newArray(int size) {
            return new CommunityRules[size];
        }
    };

    private String authName;
    /**
     * Boxed Boolean with three states, true, false and null when unset; unboxing a null value into
     * a boolean throws NullPointerException.
     */
    private Boolean authValue;

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public Boolean getAuthValue() {
        return authValue;
    }

    public void setAuthValue(Boolean authValue) {
        this.authValue = authValue;
    }

    @Override
    public String toString() {
        return "CommunityRules [ authName=" + authName + ", authValue="
                + authValue + "]";
    }

}
