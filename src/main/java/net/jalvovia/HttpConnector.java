package net.jalvovia;

import android.log.LogWriter;
import android.utils.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.jalvovia.request.HttpRequest;
import net.jalvovia.response.HttpResponse;

/**
 * Runs HTTP requests on a small pool of background threads with HttpURLConnection. HTTPS uses
 * the platform's (JVM's) default trust settings.
 */
public class HttpConnector {
    private static final String TAG = "HttpConnector";
    static final int CONNECT_TIMEOUT_MS = 15000;
    static final int READ_TIMEOUT_MS = 30000;

    /** Daemon threads, so pending requests never keep a process alive. */
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpConnector-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /** Receives the outcome of one request: exactly one of the two methods is called, once. */
    public interface Callback {
        void onDone(HttpResponse response);

        void onException(Exception e);
    }

    public static void postExecute(HttpRequest request, Callback callback) {
        postExecute(request, callback, null);
    }

    /**
     * Sends request off the caller's thread and reports to callback (which may be null) on a
     * worker thread. Any answer, whatever its status, goes to onDone; a failure to connect or
     * transfer goes to onException. A non-empty key signs the URI first (see signUri).
     */
    public static void postExecute(final HttpRequest request, final Callback callback, final String key) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = execute(request, signUri(request.getUri(), key));
                } catch (Exception e) {
                    deliver(callback, null, e);
                    return;
                }
                deliver(callback, response, null);
            }
        });
    }

    /**
     * Adds a signature to uri for a resource guarded by key: the query parameter
     * sign=&lt;lower-case hex HMAC-SHA256 of the URI text before it, keyed with the UTF-8 key&gt;.
     * A null or empty key returns uri unchanged.
     */
    public static URI signUri(URI uri, String key) {
        if (uri == null || key == null || key.length() == 0) {
            return uri;
        }
        String text = uri.toString();
        return URI.create(text + (uri.getRawQuery() == null ? "?" : "&") + "sign=" + hmacHex(key, text));
    }

    /** As signUri(URI, String), for URI text. */
    public static String signUri(String uri, String key) {
        if (uri == null || key == null || key.length() == 0) {
            return uri;
        }
        return signUri(URI.create(uri), key).toString();
    }

    private static String hmacHex(String key, String text) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(utf8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(utf8))) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 unavailable", e);
        }
    }

    /** Calls the callback once; an exception thrown by the callback itself is only logged. */
    static void deliver(Callback callback, HttpResponse response, Exception error) {
        if (callback == null) {
            return;
        }
        try {
            if (error != null) {
                callback.onException(error);
            } else {
                callback.onDone(response);
            }
        } catch (RuntimeException e) {
            LogWriter.error(TAG, "callback failed", e);
        }
    }

    /** Sends request to uri and reads the whole answer, on the calling thread. */
    static HttpResponse execute(HttpRequest request, URI uri) throws IOException {
        HttpURLConnection conn = open(uri.toURL(), request.getMethod(), request.getHeaders());
        try {
            if (request.hasData()) {
                ByteBuffer data = request.getData();
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
                } finally {
                    out.close();
                }
            }
            return read(conn);
        } finally {
            conn.disconnect();
        }
    }

    static HttpURLConnection open(URL url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return conn;
    }

    /** Reads the status and the whole body (the error body for a 4xx/5xx answer). */
    static HttpResponse read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return new HttpResponse(code, readAll(in));
    }

    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
