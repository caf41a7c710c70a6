package api.business;

import android.os.Parcel;
import android.os.Parcelable;

import fenneto.utils.JsonUtil;

/**
 * A new account: the phone number (the account name), its password, the verification code sent
 * to that phone, and the display name.
 */
public class RegisterParams implements Parcelable {
    private String account;
    private String password;
    private String verificationCode;
    private String displayName;

    public RegisterParams(String account, String password, String verificationCode, String displayName) {
        this.account = account;
        this.password = password;
        this.verificationCode = verificationCode;
        this.displayName = displayName;
    }

    /** Reads in the order writeToParcel writes. */
    protected RegisterParams(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<RegisterParams> CREATOR = new Creator<RegisterParams>() {
        @Override
        public RegisterParams createFromParcel(Parcel in) {
            return new RegisterParams(in);
        }

        @Override
        public RegisterParams[] newArray(int size) {
            return new RegisterParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(verificationCode);
        dest.writeString(displayName);
    }

    /** The register request body: {"account","password","verificationCode","displayName"}. */
    public String toRegisterParamsJson() {
        return JsonUtil.toJson(this);
    }
}
