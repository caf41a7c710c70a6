/*
 * Every public upload goes through the same path: listFiles picks files from the log folder by
 * type, upload packs them into the zip, reads it back into memory and posts it with HttpConnector,
 * and onResult passes the response text, or null on any failure, to the callback. The static
 * uploadFromNconsole flag is shared by every instance; startZipLast2Logs clears it when it sends.
 * deleteCrashFiles works on the same folder without uploading.
 */
package android.utils;

import android.content.Context;
import android.log.LogSettings;
import android.log.LogWriter;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jalvovia.HttpConnector;
import net.jalvovia.request.Post;
import net.jalvovia.response.HttpResponse;

/**
 * Packs files of the LogSettings folder into its zip file and posts the zip (body
 * application/zip, the comments as the "comments" query parameter) to the upload url. The
 * callback gets the response body as text on success, else null.
 * Log uploads take the log files, dump uploads every file of the folder, crash uploads the crash
 * files (crash_*.log) with the logs.
 */
public class UploadLogUtil {
    private static final String TAG = UploadLogUtil.class.getSimpleName();

    public enum UploadType {
        UploadTypeLog, UploadTypeDump, UploadTypeCrashWithLog
    }

    public interface UploadResultCallback {
        void onResult(String result);
    }

    /** Set by a pushed upload request; the upload then waits for Wi-Fi if needed. */
    private static volatile boolean uploadFromNconsole = false;

    private final UploadResultCallback callback;
    private final String url;
    private final UploadType type;

    public UploadLogUtil(Context context, UploadResultCallback callback, String url, UploadType type) {
        this.callback = callback;
        this.url = url;
        this.type = type;
    }

    public static boolean isUploadFromNconsole() {
        return uploadFromNconsole;
    }

    public static void setUploadFromNconsole(boolean fromNconsole) {
        uploadFromNconsole = fromNconsole;
    }

    /**
     * Lists with the crash type so crash_ files are included, then deletes only those.
     */
    public static void deleteCrashFiles() {
        for (File f : listFiles(UploadType.UploadTypeCrashWithLog)) {
            if (isCrash(f)) {
                f.delete();
            }
        }
    }

    /** Uploads only when a crash file exists. */
    public void checkCrashAndUploadLogs(String comments) {
        // Whether a crash file can be found depends on type: only the dump and crash lists include
        // crash_ files. When one is found, the whole list is uploaded, not only crash files.
        List<File> files = listFiles(type);
        for (File f : files) {
            if (isCrash(f)) {
                upload(comments, files);
                return;
            }
        }
    }

    public void startZipUploadLogs(String comments) {
        upload(comments, listFiles(type));
    }

    /**
     * Uploads the two most recently changed files. Off Wi-Fi nothing is sent; a pushed request
     * then stays pending until startSendCommands on Wi-Fi.
     */
    public void startZipLast2Logs(String comments, boolean inWifi) {
        // Off Wi-Fi it returns before clearing uploadFromNconsole, so a pushed request stays
        // pending.
        if (!inWifi) {
            return;
        }
        uploadFromNconsole = false;
        List<File> files = listFiles(type);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first: with five files the two most recently changed are sent, with one
                // file only it, and with none an empty zip.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        upload(comments, files.subList(0, Math.min(2, files.size())));
    }

    /** Sends a pending upload: the last two logs, or all of them. */
    public void startSendCommands(String comments, boolean last2, boolean inWifi) {
        if (last2) {
            startZipLast2Logs(comments, inWifi);
        } else {
            startZipUploadLogs(comments);
        }
    }

    private static File getFolder() {
        return Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());
    }

    private static boolean isCrash(File f) {
        return f.getName().startsWith("crash_");
    }

    private static List<File> listFiles(UploadType type) {
        List<File> result = new ArrayList<File>();
        File[] files = getFolder().listFiles();
        // listFiles gives null when the folder is missing or cannot be read; that counts as no
        // files.
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            // Skips directories and the zip itself, so an earlier zip is never packed into the new
            // one.
            if (!f.isFile() || name.equals(LogSettings.getZipFileName())) {
                continue;
            }
            boolean log = name.contains(".log");
            // Dump takes every file; crash takes any name containing ".log", crash_ ones included;
            // log takes ".log" names that do not start with crash_. So "crash_1.log" goes only
            // with crash or dump, and "a.txt" only with dump.
            if (type == UploadType.UploadTypeDump || log && (type == UploadType.UploadTypeCrashWithLog || !isCrash(f))) {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Closes only in; out stays open for the next zip entry or for reading the body.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            StreamUtil.copy(in, out);
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    private void upload(String comments, List<File> files) {
        try {
            File zip = new File(getFolder(), LogSettings.getZipFileName());
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            try {
                for (File f : files) {
                    out.putNextEntry(new ZipEntry(f.getName()));
                    copy(new FileInputStream(f), out);
                    out.closeEntry();
                }
                // Closed explicitly so an error while finishing the zip reaches the catch and
                // yields null; the second close in finally then does nothing.
                out.close();
            } finally {
                StreamUtil.closeQuietly(out);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(new FileInputStream(zip), body);
            String sep = url.contains("?") ? "&" : "?";
            Post post = new Post(new URI(url + sep + "comments=" + URLEncoder.encode(comments == null ? "" : comments, "UTF-8")));
            post.getHeaders().put("Content-Type", "application/zip");
            post.setData(body.toByteArray());
            LogWriter.info(TAG, "upload " + type + ", files: " + files);
            // The result arrives later through these callbacks; upload returns before the post
            // completes.
            HttpConnector.postExecute(post, new HttpConnector.Callback() {
                @Override
                public void onDone(HttpResponse response) {
                    LogWriter.info(TAG, "upload done: " + response);
                    // A non-success response reports null; a success body is decoded with the
                    // platform's default charset.
                    onResult(response.isSuccess() ? new String(response.getData().array()) : null);
                }

                @Override
                public void onException(Exception e) {
                    LogWriter.error(TAG, "upload failed", e);
                    onResult(null);
                }
            });
        } catch (Exception e) {
            LogWriter.error(TAG, "cannot pack the logs", e);
            onResult(null);
        }
    }

    /**
     * With no callback the result is dropped.
     */
    private void onResult(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
