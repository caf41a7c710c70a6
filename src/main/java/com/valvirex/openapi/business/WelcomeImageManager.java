/*
 * Keeps a downloaded welcome image in a "welcome" subfolder of the app cache, using the external
 * cache when storage is mounted. downloadWelcomeImage writes to a .tmp file; once the download
 * finishes, it renames that file to the final name and stores the path as image1 on the saved
 * WelcomeOperation. Every path getter derives from cacheDir, so init must run before them, and the
 * constructor does this.
 */
package com.valvirex.openapi.business;

import android.content.Context;
import android.os.Environment;

import api.business.WelcomeOperation;

import java.io.File;
import java.net.URL;

import net.jalvovia.HttpConnector;
import net.jalvovia.HttpFileDownloader;
import net.jalvovia.response.HttpResponse;

/**
 *
 * this class will cache the path of the welcome image download from the server
 *
 */
public class WelcomeImageManager {
    private DatabaseAccessor mDatabaseAccessor;
    private File cacheDir;

    /**
     * Base name of the final file; the temp file adds ".tmp" to it.
     */
    private final String DEFAULT_IMAGE_NAME = "welcome_image_file";

    public WelcomeImageManager(Context context, DatabaseAccessor databaseAccessor) {
        this.mDatabaseAccessor = databaseAccessor;
        init(context);
    }

    /**
     * mkdir creates only the last directory level, so the chosen cache root must already exist.
     */
    public void init(Context ctx) {

        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = ctx.getExternalCacheDir();
        } else {
            cacheDir = ctx.getCacheDir();
        }

        this.cacheDir = new File(cacheDir, "welcome");
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdir();
        }
    }

    public String getCacheDir() {
        return this.cacheDir.getAbsolutePath();
    }

    public void downloadWelcomeImage(URL imageUrl) {

        // Downloading under a temp name keeps partial data away from the welcome path; on failure
        // the temp file is deleted.
        HttpFileDownloader.downloadFile(imageUrl, getTmpFileName(), new HttpConnector.Callback() {
            @Override
            public void onException(Exception ex) {
                deleteTmpFile();
                ex.printStackTrace();
            }

            @Override
            public void onDone(HttpResponse response) {
                File tmpFile = new File(getTmpFileName());
                if (tmpFile.exists()) {
                    tmpFile.renameTo(new File(getWelcomeFileName()));
                    // The path is recorded only if a welcome operation is already stored;
                    // otherwise the image stays on disk with no record pointing to it.
                    WelcomeOperation local = mDatabaseAccessor.queryWelcomeOperation();
                    if (local != null) {
                        local.setImage1(getWelcomeFileName());
                        mDatabaseAccessor.createOrUpdateWelcomeOperation(local);
                    }
                }
            }

        });
    }

    public String getTmpFileName() {
        return this.cacheDir.getAbsolutePath() + File.separator + DEFAULT_IMAGE_NAME + ".tmp";
    }

    public String getWelcomeFileName() {
        return this.cacheDir.getAbsolutePath() + File.separator + DEFAULT_IMAGE_NAME;
    }

    public void deleteWelcomeFile() {
        File welcome = new File(getWelcomeFileName());
        if (welcome.exists()) {
            welcome.delete();
        }
    }

    private void deleteTmpFile() {
        File tmpFile = new File(getTmpFileName());
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

}
