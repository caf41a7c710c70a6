/*
 * Shows a blurred copy of a remote image in an ImageView and caches the blurred result as a PNG
 * file. The process-wide singleton must get init before loadBlur, because init sets the cache
 * directory and the ImageLoader. loadBlur shows a cached file that decodes right away. Otherwise
 * it shows a placeholder, has ImageLoader fetch the source, and blurs it in a BlurTask. The
 * imageViews map keeps the uri each view last asked for, so late results for a reused view are
 * dropped.
 */
package android.utils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.utils.BlurTask;
import android.utils.StreamUtil;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class BlurLoader {

    private static final String TAG = BlurLoader.class.getSimpleName();
    private static BlurLoader instance = new BlurLoader();

    private File cacheDir;

    private ImageLoader imageLoader;

    /**
     * Weak keys let views that are otherwise unreachable drop out of the map. The value is the uri
     * the view still waits on, checked by validViewPath before a result is applied.
     */
    private Map<View, String> imageViews = new WeakHashMap<View, String>();

    private BlurLoader() {}

    public static BlurLoader getInstance() {
		return instance;
	}

	public void init(Context ctx) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalCacheDir();
        } else {
            dir = ctx.getCacheDir();
        }
        cacheDir = new File(dir, "nemo_blur");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        imageLoader = ImageLoader.getInstance();
    }

	public void loadBlur(final Context context, final String uri, final ImageView v, int defaultResId) {
		final String destFilePath = cacheDir.getAbsolutePath() + File.separator + encodeUrl(uri);
        Bitmap destBitmap = getLocalBitmap(destFilePath);
        if (destBitmap != null) {
            // a pending blur for an earlier uri must not replace this image
            imageViews.remove(v);
            v.setImageBitmap(destBitmap);
            return;
        }
        imageViews.put(v, uri);
		v.setImageResource(defaultResId);
		imageLoader.loadImage(uri, v, defaultResId, new SimpleImageLoaderCallback<ImageView>() {
			@Override
			public void onLoaded(final String loadedUri, final ImageView v, Bitmap bitmap) {
				// On API 17 and below the unblurred bitmap is shown and nothing is written to the
				// cache, so later calls fetch it again.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
					new BlurTask(context, 20.0F) {
						@Override
						protected void onPostExecute(Bitmap result) {
							// The result is dropped when invalidView or a newer loadBlur call
							// changed this view's entry, and the file is written only for results
							// that are shown.
							if (result != null && validViewPath(loadedUri, imageViews, v)) {
						        v.setImageBitmap(result);
						        writePngFileWithoutRecycleBitmap(destFilePath, result);
							}
						}
					}.execute(bitmap);
				} else {
					v.setImageBitmap(bitmap);
				}
			}
		});
	}

    static boolean validViewPath(String uri, Map<View, String> imageViews, View v) {
        return uri.equals(imageViews.get(v));
    }

    static String encodeUrl(String url) {
        // The cache file name is the uri's hashCode in decimal, which can carry a leading minus
        // sign.
        return String.valueOf(url.hashCode());
    }

    public static void writePngFileWithoutRecycleBitmap(String dest, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "cannot createRoundedRectBitmapFile", e);
        } finally {
        	if (out != null) {
        		StreamUtil.closeQuietly(out);
        	}
        }
    }

    /**
     * Returns null for a missing file, for any exception, or for data BitmapFactory cannot decode,
     * and callers treat null as a cache miss.
     */
    public static Bitmap getLocalBitmap(String path) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            bitmap = null;
        } finally {
        	if (fis != null) {
        		StreamUtil.closeQuietly(fis);
        	}
        }
        return bitmap;
    }

    public <T extends View> void invalidView(T v) {
        imageViews.remove(v);
    }

}
