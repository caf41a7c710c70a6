/*
 * Describes the content a call is receiving: its state, resource ID, key, URL, call index and
 * client ID. Unlike the other types here, it is written to a Parcel field by field. writeToParcel
 * and the Parcel constructor must read and write the same six fields in the same order, and
 * reordering either one shifts every later value.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 内容接收信息
 * 
 */
public class ContentStateInfo implements Parcelable {

    /**
     * Creates the object through the Parcel constructor, not readSerializable.
     */
    public static final Creator<ContentStateInfo> CREATOR = new Creator<ContentStateInfo>() {
        @Override
        public ContentStateInfo createFromParcel(Parcel in) {
            return new ContentStateInfo(in);
        }

        @Override
        public ContentStateInfo[] newArray(int size) {
            return new ContentStateInfo[size];
        }
    };

    /**
     * 内容接收状态
     */
    private ContentState state;

    /**
     * 资源ID
     */
    private String resourceId;

    /**
     * 内容源key
     */
    private String key;

    /**
     * 内容源URL
     */
    private String url;

    /**
     * The index of the call this content belongs to, in the same sense as the callIndex in
     * CallSession and MakeCallResult.
     */
    private int callIndex;
    /**
     * 内容源客户端Id
     */
    private int clientId;

    /**
     * Leaves the references null and the ints 0 until the setters run.
     */
    public ContentStateInfo() {
    }

    public ContentStateInfo(ContentState state, String resourceId, String key, String url, int callIndex, int clientId) {
        this.state = state;
        this.resourceId = resourceId;
        this.key = key;
        this.url = url;
        this.callIndex = callIndex;
        this.clientId = clientId;
    }

    /**
     * A shallow copy: the two objects share the state reference. Passing a null other throws
     * NullPointerException.
     */
    public ContentStateInfo(ContentStateInfo other) {
        this.state = other.state;
        this.resourceId = other.resourceId;
        this.key = other.key;
        this.url = other.url;
        this.callIndex = other.callIndex;
        this.clientId = other.clientId;
    }

    /**
     * Reads in the write order: state, resourceId, key, url, callIndex, clientId. Uses
     * ContentState's class loader so the parcelable state can be found.
     */
    public ContentStateInfo(Parcel in) {
        state = in.readParcelable(ContentState.class.getClassLoader());
        resourceId = in.readString();
        key = in.readString();
        url = in.readString();
        callIndex = in.readInt();
        clientId = in.readInt();
    }

    public ContentState getState() {
        return state;
    }

    public void setState(ContentState state) {
        this.state = state;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first value written, matching the first value the Parcel constructor reads.
        dest.writeParcelable(state, flags);
        dest.writeString(resourceId);
        dest.writeString(key);
        dest.writeString(url);
        dest.writeInt(callIndex);
        dest.writeInt(clientId);
    }

    @Override
    public String toString() {
        // Logged under the label ContentRecvInfo, not ContentStateInfo; the key, a password, is
        // left out.
        return "ContentRecvInfo [state=" + state + ", resourceId=" + resourceId + ", url=" + url + ", callIndex = " + callIndex + ", clientId="
                + clientId + "]";
    }

}
