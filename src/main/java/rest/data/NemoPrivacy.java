package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import rest.data.po.CommunityRules;

/**
 * The rules a user grants on a nemo, sent as "authorityRules" in friend requests and
 * invitations: a list of CommunityRules, so Gson writes it as the same JSON array as elsewhere.
 * Parceled by serializing the whole list.
 */
public class NemoPrivacy extends ArrayList<CommunityRules> implements Parcelable {
    private static final long serialVersionUID = -2250512331957618930L;

    public static final Creator<NemoPrivacy> CREATOR = new Creator<NemoPrivacy>() {
        @Override
        public NemoPrivacy createFromParcel(Parcel source) {
            return (NemoPrivacy) source.readSerializable();
        }

        @Override
        public NemoPrivacy[] newArray(int size) {
            return new NemoPrivacy[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
