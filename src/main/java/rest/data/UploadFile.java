/*
 * Tracks one queued album upload as plain fields with setters for each. The status is held as text
 * made by Status.getStatus(), so it is set with a constant's getStatus() and compared as a string.
 */
package rest.data;

import java.util.ArrayList;

/**
 * A queued album upload: the local files for one nemo, its status and, once uploaded, the
 * server's record id.
 */
public class UploadFile {

    public enum Status {
        UPLOAD, UPLOAD_FAIL, UPLOAD_SUCCED;

        /**
         * Returns name(), for example "UPLOAD_FAIL", so Status.valueOf turns a stored status back
         * into a constant; renaming a constant makes earlier stored strings fail to match.
         */
        public String getStatus() {
            return name();
        }
    }

    private long id;
    private long nemoId;
    private String recordid;
    private String status;
    /**
     * Held by reference: the setter stores and the getter returns the caller's own list, so
     * changes on either side are shared.
     */
    private ArrayList<String> uploadFiles;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public String getRecordid() {
        return recordid;
    }

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(ArrayList<String> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }
}
