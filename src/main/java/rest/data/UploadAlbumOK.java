package rest.data;

/**
 * Reply of an album upload: the record the pictures were added to.
 */
public class UploadAlbumOK {
    private String recordid;

    public String getRecordid() {
        return recordid;
    }
}
