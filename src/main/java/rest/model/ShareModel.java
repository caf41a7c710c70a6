/*
 * Mutable model for one shared item, tagged by StorageType as a video file, an album or a set of
 * uploaded files, with fields for each kind: video thumbnail, crypto key and duration, album
 * items, upload file names, meeting record id and server file id. It also carries share details
 * such as a nemo id, circle visibility, state, timestamp and the operator's id, name and picture.
 * Like the other models, it parcels itself by writing the whole object as one Serializable.
 */
package rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;

import java.io.Serializable;
import java.util.ArrayList;

import rest.data.AlbumItem;

public class ShareModel implements Parcelable, Serializable {

    private static final long serialVersionUID = -4860744737042772562L;

    public static final Parcelable.Creator<ShareModel> CREATOR = new Parcelable.Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel source) {
            return (ShareModel) source.readSerializable();
        }

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field, items included, goes through Java serialization, so the ForeignCollection
        // held there must itself be serializable at that moment or the write fails.
        dest.writeSerializable(this);
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    /**
     * Tells which of the kind-specific fields are meaningful; it is null until setStorageType is
     * called, because no constructor sets it.
     */
    public enum StorageType {VODFILE, ALBUM, UPLOADFILE}

    /**
     * id
     */
    private String id;
    private StorageType storageType;
    /**
     * 视频的略缩图
     */
    private String vodThumbnail;
    /**
     * 视频的加密码
     */
    private String vodCryptoKey;
    /**
     * 音频视频的时间长度
     */
    private long duration;

    /**
     * ORMLite collection of AlbumItem rows; a lazy collection may query the database when
     * iterated, so read it while its DAO is still usable.
     */
    private ForeignCollection<AlbumItem> items;
    /**
     * Concrete ArrayList, which is Serializable, kept as the exact reference passed to the setter.
     */
    private ArrayList<String> uploadFiles;

    /**
     * 会议的recordId
     */
    private String recordid;
    /**
     * 服务端存储的 identifier
     */
    private long fileId;
    /**
     * The allowed values of type and count are not defined in this class, and their setters accept
     * any number.
     */
    private long type;
    private int count;
    private long nemoId;
    private boolean openToCircle;
    /**
     * 分享的状态
     */
    private int state;
    /**
     * 时间戳
     */
    private long timestamp;
    /**
     * 操作者的id
     */
    private long operatorId;
    /**
     * 操作者的姓名
     */
    private String operatorName;
    private String operatorPicture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVodThumbnail() {
        return vodThumbnail;
    }

    public void setVodThumbnail(String vodThumbnail) {
        this.vodThumbnail = vodThumbnail;
    }

    public String getVodCryptoKey() {
        return vodCryptoKey;
    }

    public void setVodCryptoKey(String vodCryptoKey) {
        this.vodCryptoKey = vodCryptoKey;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOpenToCircle() {
        return openToCircle;
    }

    public void setOpenToCircle(boolean openToCircle) {
        this.openToCircle = openToCircle;
    }

    /**
     * Returns the numeric type code, which is separate from getStorageType.
     */
    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(long operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorPicture() {
        return operatorPicture;
    }

    public void setOperatorPicture(String operatorPicture) {
        this.operatorPicture = operatorPicture;
    }

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ForeignCollection<AlbumItem> getItems() {
        return items;
    }

    public void setItems(ForeignCollection<AlbumItem> items) {
        this.items = items;
    }

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public ArrayList<String> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(ArrayList<String> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }
}
