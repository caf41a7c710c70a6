package net.jalvovia;

import android.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.jalvovia.response.HttpResponse;

/**
 * Downloads a URL into a file, off the caller's thread.
 */
public class HttpFileDownloader {

    /**
     * GETs url on a worker thread. A 2xx answer's body is written to destPath, and the file is
     * complete before callback.onDone runs (its response then has an empty body). Any other
     * answer writes no file and goes to onDone with its status and body. A failure to connect or
     * write goes to onException. callback may be null.
     */
    public static void downloadFile(final URL url, final String destPath, final HttpConnector.Callback callback) {
        HttpConnector.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = download(url, destPath);
                } catch (Exception e) {
                    HttpConnector.deliver(callback, null, e);
                    return;
                }
                HttpConnector.deliver(callback, response, null);
            }
        });
    }

    private static HttpResponse download(URL url, String destPath) throws IOException {
        HttpURLConnection conn = HttpConnector.open(url, "GET", null);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return HttpConnector.read(conn);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(new File(destPath));
            try {
                StreamUtil.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            return new HttpResponse(code, null);
        } finally {
            conn.disconnect();
        }
    }
}
