/*
 * Sends local files as one multipart/form-data POST on the calling thread. It reuses
 * HttpConnector's connection setup and its status and body reading, then repackages the answer as
 * an Apache HttpResponse whose body is held in a byte-array entity. Each file is streamed to the
 * connection through copy.
 */
package net.jalvovia;

import android.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Uploads files as one multipart/form-data POST.
 */
public class HttpFileUploader {

    /**
     * POSTs the files at paths to uri, on the calling thread, one part per file, each named
     * "file" with its file name and guessed content type. Returns the answer with its body
     * already read into memory.
     */
    public static HttpResponse doUploadFiles(URI uri, List<String> paths) throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        // The boundary is "----" plus a random UUID's 32 hex digits with its dashes removed, which
        // makes it unlikely to occur inside the file bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = HttpConnector.open(uri.toURL(), "POST", null);
        try {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            // A value of 0 requests the default chunk length, so the body goes out with chunked
            // transfer encoding instead of being buffered to learn its length.
            conn.setChunkedStreamingMode(0);
            OutputStream out = conn.getOutputStream();
            try {
                for (String path : paths) {
                    File file = new File(path);
                    // A name with an unknown extension yields null, so the part falls back to
                    // application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(utf8));
                    copy(file, out);
                    // The CRLF ends this part's bytes before the next delimiter line.
                    out.write("\r\n".getBytes(utf8));
                }
                // This closing delimiter ends with "--". With an empty paths list, it is the only
                // line sent.
                out.write(("--" + boundary + "--\r\n").getBytes(utf8));
            } finally {
                // The request body must be complete before read asks for the status.
                out.close();
            }
            net.jalvovia.response.HttpResponse answer = HttpConnector.read(conn);
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, answer.getCode(),
                    conn.getResponseMessage());
            // getData wraps the body array exactly, so array() is the whole body, or an empty
            // array when there is none.
            response.setEntity(new ByteArrayEntity(answer.getData().array()));
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Each file is closed even when copying it fails.
     */
    private static void copy(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            StreamUtil.copy(in, out);
        } finally {
            in.close();
        }
    }
}
