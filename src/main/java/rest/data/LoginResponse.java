/*
 * Holds the login reply: the account id and identity, the security key and server URL, a
 * kicked-out prompt, the user's profile and device, and the send and receive video resolution and
 * frame rate. It crosses component borders as one Serializable inside a Parcel. Because of that,
 * UserProfile and UserDevice must also be serializable, or writeToParcel throws.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Body of the login reply (field names are its JSON keys), also built locally for an SDK user.
 * Parceled by serializing the whole object with its profile and device.
 */
public class LoginResponse implements Serializable, Parcelable {
    /**
     * readSerializable compares this value, so a parcel written with a different value fails to
     * read back.
     */
    private static final long serialVersionUID = -3264478025714052916L;

    public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel source) {
            // The cast holds because writeToParcel writes only this object.
            return (LoginResponse) source.readSerializable();
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    private long id;
    private String indentity;
    private String securityKey;
    private String serverUrl;
    private String kickedOutPrompt;
    private UserProfile userProfile;
    private UserDevice userDevice;
    /**
     * The four video settings have getters only, so they are filled solely from the parsed reply
     * or a deserialized copy.
     */
    private String resolution;
    private String rxResolution;
    private int framerate;
    private int rxFramerate;

    public void setId(long id) {
        this.id = id;
    }

    public String getIndentity() {
        return indentity;
    }

    public void setIndentity(String indentity) {
        this.indentity = indentity;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setKickedOutPrompt(String kickedOutPrompt) {
        this.kickedOutPrompt = kickedOutPrompt;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public String getResolution() {
        return resolution;
    }

    public String getRxResolution() {
        return rxResolution;
    }

    public int getFramerate() {
        return framerate;
    }

    public int getRxFramerate() {
        return rxFramerate;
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

    @Override
    public String toString() {
        // The text leaves out the security key, the prompt and the video settings.
        return "LoginResponse [id=" + id + ", indentity=" + indentity + ", serverUrl=" + serverUrl
                + ", userProfile=" + userProfile + ", userDevice=" + userDevice + "]";
    }
}
