package rest.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.Collection;

/**
 * One album record as the server lists it (field names are its JSON keys). Album, the stored
 * form, extends it, so the column annotations here are Album's: there the items are the
 * AlbumItem rows that point back to the album.
 */
public class AlbumRestData implements Serializable {
    private static final long serialVersionUID = -1789035321667216245L;

    @DatabaseField(id = true)
    private String recordid;
    @DatabaseField
    private String channel;
    @DatabaseField
    private long operator;
    @DatabaseField
    private long count;
    @DatabaseField
    private long timestamp;
    @ForeignCollectionField(eager = true)
    protected Collection<AlbumItem> items;

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Collection<AlbumItem> getItems() {
        return items;
    }
}
