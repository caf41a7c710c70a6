/*
 * Stores one picture row of an album: its record id, thumbnail and full URL.
 */
package rest.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One picture of an album. Serializable because ShareModel carries items (and through "album"
 * their Album) in its parcel.
 */
@DatabaseTable
public class AlbumItem implements Serializable {
    private static final long serialVersionUID = -6419390716436283395L;

    /**
     * ORMLite keeps only the album's recordid here, and Album's items collection finds its rows
     * through this column.
     */
    @DatabaseField(foreign = true)
    private Album album;
    @DatabaseField
    private String recordid;
    @DatabaseField
    private String thumbnail;
    @DatabaseField
    private String url;

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
