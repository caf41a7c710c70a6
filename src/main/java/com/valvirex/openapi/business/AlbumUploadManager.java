/*
 * Records album file uploads for a nemo in the DatabaseAccessor and runs each upload as a job
 * posted to a ThreadedHandler. addNewUploadFile and reUpload both save the record with status
 * UPLOAD, send the listener a BS_NEMO_ALBUM_LOADING message, and then post an UploadAlbumFileJob
 * built from the record read back by its id. The job sends the files to the nemo's upload URI. It
 * then saves UPLOAD_SUCCED with the server's record id, or UPLOAD_FAIL, and reports a
 * BS_UPLOAD_ALBUM_RESPONSE message whose arg1 is the HTTP code, or 500 when an exception is
 * thrown. The record's id is its creation time in milliseconds, and every lookup uses it as the
 * key.
 */
package com.valvirex.openapi.business;

import android.os.Message;
import android.utils.ThreadedHandler;

import api.Msg;

import com.valvirex.openapi.business.rest.RestApiAccessor;

import java.net.URI;
import java.util.ArrayList;
import java.util.logging.Logger;

import fenneto.utils.JsonUtil;

import net.jalvovia.HttpFileUploader;

import org.apache.http.HttpResponse;

import rest.data.UploadAlbumOK;
import rest.data.UploadFile;

public class AlbumUploadManager {
    private static final Logger LOGGER = Logger.getLogger(AlbumUploadManager.class.getName());
    private DatabaseAccessor mDatabaseAccessor;
    private RestApiAccessor mRestApiAccessor;
    private RestApiAccessor.RestApiListener mRestApiListener;

    /**
     * Every upload job from this manager is posted to this one handler.
     */
    private ThreadedHandler handler = ThreadedHandler.create("AlbumUploadManager",10, null);

    public AlbumUploadManager(DatabaseAccessor database, RestApiAccessor restApi, RestApiAccessor.RestApiListener restListener){
        this.mDatabaseAccessor = database;
        this.mRestApiAccessor = restApi;
        this.mRestApiListener = restListener;
    }

    /**
     * 创建一个上传的任务
     */
    public void addNewUploadFile(long nemoId, String[] files) {
        // A zero nemo id, or a null or empty file array, returns before anything is saved or
        // reported; this keeps every stored file list non-empty for the job's log lines.
        if (nemoId==0 || files == null || files.length == 0) {
            return;
        }

        ArrayList<String> lst = new ArrayList<String>();

        for (int i = 0; i < files.length; i++) {
            lst.add(files[i]);
        }
        // The creation time in milliseconds becomes the upload id, which the accessor uses as the
        // map key, so two uploads made in the same millisecond share one record.
        long current = System.currentTimeMillis();
        final UploadFile uf = new UploadFile();
        uf.setId(current);
        uf.setNemoId(nemoId);
        uf.setUploadFiles(lst);
        uf.setStatus(UploadFile.Status.UPLOAD.getStatus());

        // 保存之后,在记录表中生成状态为 UPLOAD 的一条记录
        mDatabaseAccessor.createOrUpdateUploadFile(uf);

        // The listener hears of the new UPLOAD record before the job is posted.
        sendMsg2Activity();

        // 启动上传
        startupUploadThread(current);
    }

    /**
     * 重新上传
     * @param uploadFileId
     */
    public void reUpload(long uploadFileId){
        // The id must name a stored upload: for an unknown id the query returns null and setStatus
        // throws NullPointerException.
        UploadFile uploadFile = mDatabaseAccessor.queryUploadFile(uploadFileId);
        uploadFile.setStatus(UploadFile.Status.UPLOAD.getStatus());
        mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
        sendMsg2Activity();
        startupUploadThread(uploadFileId);
    }

    private void sendMsg2Activity() {
        Message message = Message.obtain();
        message.what = Msg.Business.BS_NEMO_ALBUM_LOADING;
        // Here arg1 200 only marks the record as saved; the HTTP result arrives later in a
        // BS_UPLOAD_ALBUM_RESPONSE message.
        message.arg1 = 200;
        mRestApiListener.onRestApiResult(message);
    }

    private void startupUploadThread(long uploadingId) {
        // The accessor returns the stored object itself, so the job's status changes reach the
        // stored record at once, and its later saves put back the same object.
        UploadFile waiting = mDatabaseAccessor.queryUploadFile(uploadingId);

        handler.post(new UploadAlbumFileJob(waiting));
    }

    /**
     * 上传相册文件或者视频文件的任务
     */
    private class UploadAlbumFileJob implements Runnable {
        private UploadFile uploadFile;

        UploadAlbumFileJob(UploadFile uploadFile) {
            this.uploadFile = uploadFile;
        }

        private Message getMessage(){
            Message message = Message.obtain();
            message.what = Msg.Business.BS_UPLOAD_ALBUM_RESPONSE;
            // obj starts as the job, but every path in executeUpload replaces it with the upload
            // id, so listeners receive the boxed id.
            message.obj = this;
            return message;
        }

        @Override
        public void run() {
            executeUpload();
        }

        private void executeUpload(){
            URI uri = mRestApiAccessor.getUploadAlbumFileUri(uploadFile.getNemoId());
            try {
                HttpResponse httpResponse = HttpFileUploader.doUploadFiles(uri, uploadFile.getUploadFiles());
                int retCode = httpResponse.getStatusLine().getStatusCode();
                Message message = getMessage();
                // Only 200 counts as success; any other status, 201 included, saves UPLOAD_FAIL.
                if (retCode == 200) {
                    message.arg1 = retCode;
                    message.obj = uploadFile.getId();
                    // If the body cannot be read or parsed, the thrown exception skips the success
                    // save, and the catch block saves UPLOAD_FAIL and reports 500.
                    UploadAlbumOK up = JsonUtil.toObject(httpResponse.getEntity().getContent(), UploadAlbumOK.class);
                    uploadFile.setStatus(UploadFile.Status.UPLOAD_SUCCED.getStatus());
                    uploadFile.setRecordid(up.getRecordid());
                    // 更新上传记录的状态为 UPLOAD_SUCCED
                    mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
                    // get(0) relies on the non-empty list that addNewUploadFile requires.
                    LOGGER.info("upload vod: Success, uploadingId:" + uploadFile.getId()
                            + ", fname:" + uploadFile.getUploadFiles().get(0));
                } else {
                    message.arg1 = retCode;
                    message.obj = uploadFile.getId();
                    uploadFile.setStatus(UploadFile.Status.UPLOAD_FAIL.getStatus());
                    mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
                    LOGGER.warning("upload vod: Fail, uploadingId:" + uploadFile.getId() + ","
                            + "fname:" + uploadFile.getUploadFiles().get(0)
                            + " ret code:" + retCode);
                }
                mRestApiListener.onRestApiResult(message);
            } catch (Exception e) {
                Message message = getMessage();
                // 500 stands for any exception thrown in the try block; the exception text goes in
                // the message's data bundle under the key exception.
                message.arg1 = 500;
                message.obj = uploadFile.getId();
                message.getData().putString("exception", e.toString());
                // 更新状态为上传失败
                uploadFile.setStatus(UploadFile.Status.UPLOAD_FAIL.getStatus());
                uploadFile.setId(uploadFile.getId());
                mDatabaseAccessor.createOrUpdateUploadFile(uploadFile);
                mRestApiListener.onRestApiResult(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * The job reads the outer fields when it runs, not when it is posted, so a setter called while
     * a job waits changes the accessor or listener that job uses.
     */
    public void setmDatabaseAccessor(DatabaseAccessor mDatabaseAccessor) {
        this.mDatabaseAccessor = mDatabaseAccessor;
    }

    public void setmRestApiAccessor(RestApiAccessor mRestApiAccessor) {
        this.mRestApiAccessor = mRestApiAccessor;
    }

    public void setmRestApiListener(RestApiAccessor.RestApiListener mRestApiListener) {
        this.mRestApiListener = mRestApiListener;
    }
}
