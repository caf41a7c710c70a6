/*
 * Holds per-user settings that ORMLite stores as a table row and that Android can pass between
 * components as a Parcelable. Only fields marked with DatabaseField reach the database; the rest
 * live only in memory and in the serialized copy. Parcel support rests on Java serialization:
 * writeToParcel writes the whole object, and CREATOR reads it back and casts it. getAudioConfig
 * gathers six audio strings into a map keyed by name.
 */
package rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class UserConfig implements Resource, Parcelable {

    public static final long STATIC_ID = 1;

    /**
     * Kept fixed so bytes written by writeSerializable still read back after fields change;
     * changing it makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 385846773760613157L;

    public static final Creator<UserConfig> CREATOR = new Creator<UserConfig>() {
        @Override
        public UserConfig createFromParcel(Parcel source) {
            // Returns the object writeToParcel stored; a parcel holding another type fails the
            // cast with ClassCastException.
            return (UserConfig) source.readSerializable();
        }

        @Override
        public UserConfig[] newArray(int size) {
            return new UserConfig[size];
        }
    };

    /**
     * id = true means ORMLite does not generate the key, so the caller must set it before saving,
     * and objects with equal ids map to one row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private long storageInMinutes;

    @DatabaseField
    private boolean watermarkClearable;

    @DatabaseField
    private boolean vodDownloadable;

    /**
     * No DatabaseField here or on enableOpus, so after a database load flowControl is null and
     * enableOpus is false until set again.
     */
    private String flowControl;

    @DatabaseField
    private String embedAEC = "";

    @DatabaseField
    private String audioSource = "";

    private boolean enableOpus;

    /**
     * These four strings are not stored either; a row loaded through the no-arg constructor keeps
     * their "" initial value.
     */
    private String streamType = "";
    private String captureSampleRate = "";
    private String renderSampleRate = "";
    private String outDRCGain = "";

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStorageInMinutes() {
        return storageInMinutes;
    }

    public void setStorageInMinutes(long storageInMinutes) {
        this.storageInMinutes = storageInMinutes;
    }

    public boolean isWatermarkClearable() {
        return watermarkClearable;
    }

    public void setWatermarkClearable(boolean watermarkClearable) {
        this.watermarkClearable = watermarkClearable;
    }

    public boolean isVodDownloadable() {
        return vodDownloadable;
    }

    public void setVodDownloadable(boolean vodDownloadable) {
        this.vodDownloadable = vodDownloadable;
    }

    public String getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(String flowControl) {
        this.flowControl = flowControl;
    }

    public String getEmbedAEC() {
        return embedAEC;
    }

    public void setEmbedAEC(String embedAEC) {
        this.embedAEC = embedAEC;
    }

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public boolean isEnableOpus() {
        return enableOpus;
    }

    public void setEnableOpus(boolean enableOpus) {
        this.enableOpus = enableOpus;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getCaptureSampleRate() {
        return captureSampleRate;
    }

    public void setCaptureSampleRate(String captureSampleRate) {
        this.captureSampleRate = captureSampleRate;
    }

    public String getRenderSampleRate() {
        return renderSampleRate;
    }

    public void setRenderSampleRate(String renderSampleRate) {
        this.renderSampleRate = renderSampleRate;
    }

    public String getOutDRCGain() {
        return outDRCGain;
    }

    public void setOutDRCGain(String outDRCGain) {
        this.outDRCGain = outDRCGain;
    }

    public Map<String, String> getAudioConfig() {
        // Capacity 10 rounds up to a 16-bucket table, so the six puts below never resize it. Each
        // call builds a new map, so editing it leaves this object unchanged, and a null passed to
        // a setter appears here as a null value.
        Map<String, String> audioConfig = new HashMap<>(10);
        audioConfig.put("embedAEC", getEmbedAEC());
        audioConfig.put("audioSource", getAudioSource());
        audioConfig.put("streamType", getStreamType());
        audioConfig.put("captureSampleRate", getCaptureSampleRate());
        audioConfig.put("renderSampleRate", getRenderSampleRate());
        audioConfig.put("outDRCGain", getOutDRCGain());
        return audioConfig;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field, including those the database does not keep.
        dest.writeSerializable(this);
    }
}
