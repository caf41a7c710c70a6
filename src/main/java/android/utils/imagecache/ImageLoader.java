package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.LogWriter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.utils.StreamUtil;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images by uri through a disk cache: downloads on worker threads, then decodes and sets the
 * bitmap on the view and tells the callback, on the UI thread. A view shows its default image
 * while loading; a result for a view that has been given another uri since is dropped.
 * Without init the cache lives in the temp directory.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static final ImageLoader instance = new ImageLoader();

    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<View, String> views = Collections.synchronizedMap(new WeakHashMap<View, String>());
    private volatile File cacheDir = new File(System.getProperty("java.io.tmpdir"), "imagecache");

    private ImageLoader() {
        executor.allowCoreThreadTimeOut(true);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Sets up the disk cache, and the avatar loader that works on top of this one. */
    public void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "imagecache");
        NemoAvatarLoader.getInstance().init(context);
    }

    public void loadImage(String uri, ImageView v, int defaultResId) {
        loadImage(uri, v, defaultResId, null);
    }

    public <T extends View> void loadImage(String uri, IImageLoader.Callback<T> cb) {
        loadImage(uri, null, 0, cb);
    }

    /** v may be null and defaultResId 0 (none). */
    public <T extends View> void loadImage(final String uri, final T v, int defaultResId,
            final IImageLoader.Callback<T> cb) {
        if (v != null) {
            views.put(v, uri);
            if (defaultResId != 0 && v instanceof ImageView) {
                ((ImageView) v).setImageResource(defaultResId);
            }
        }
        if (TextUtils.isEmpty(uri)) {
            if (cb != null) {
                cb.onLoadFailed(uri, v);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String path = getFilePathByUri(uri);
                Bitmap bitmap = null;
                try {
                    if (!new File(path).exists()) {
                        download(uri, path);
                    }
                    if (cb != null && cb.handleDownloaded(uri, path)) {
                        return;
                    }
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    LogWriter.error(TAG, "cannot load " + uri, e);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (v != null && !uri.equals(views.get(v))) {
                            return;
                        }
                        if (result == null) {
                            if (cb != null) {
                                cb.onLoadFailed(uri, v);
                            }
                            return;
                        }
                        if (v instanceof ImageView) {
                            ((ImageView) v).setImageBitmap(result);
                        }
                        if (cb != null) {
                            cb.onLoaded(uri, v, result);
                        }
                    }
                });
            }
        });
    }

    /** Where the cached file of uri is (or will be). */
    public String getFilePathByUri(String uri) {
        return new File(cacheDir, NemoAvatarLoader.encodeUrl(uri)).getAbsolutePath();
    }

    /** Written under a temporary name first, so a broken download is never taken for a cached file. */
    private static void download(String uri, String path) throws IOException {
        File tmp = new File(path + "." + Thread.currentThread().getId());
        tmp.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(uri).openStream();
            out = new FileOutputStream(tmp);
            StreamUtil.copy(in, out);
        } finally {
            StreamUtil.closeQuietly(in, out);
        }
        if (!tmp.renameTo(new File(path))) {
            throw new IOException("cannot cache " + uri);
        }
    }
}
