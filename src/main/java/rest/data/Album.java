package rest.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored form of an album record: the server's fields plus the nemo it belongs to and a read
 * flag. Its items are filled by ORMLite as a ForeignCollection.
 */
@DatabaseTable
public class Album extends AlbumRestData {
    private static final long serialVersionUID = 3412496632310715082L;

    @DatabaseField
    private long nemoid;
    @DatabaseField
    private boolean hasRead;

    public long getNemoid() {
        return nemoid;
    }

    public void setNemoid(long nemoid) {
        this.nemoid = nemoid;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    @Override
    public ForeignCollection<AlbumItem> getItems() {
        return (ForeignCollection<AlbumItem>) items;
    }

    public void setItems(ForeignCollection<AlbumItem> items) {
        this.items = items;
    }
}
