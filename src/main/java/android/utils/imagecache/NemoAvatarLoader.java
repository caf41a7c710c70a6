/*
 * Builds avatar images by clipping a downloaded picture to a rectangle and merging it onto a
 * background drawable, caching each merged result as a PNG file. Each of the three public loaders
 * reads its rectangle from dimension resources and passes a file-name prefix, so the same uri is
 * cached in separate files for different avatar kinds. innerLoadNemoAvatar serves a cached file
 * that decodes; otherwise it shows a placeholder, lets ImageLoader download the source, and merges
 * it off the main thread. The result is applied only if the view still waits for that uri, and
 * init must run first to set the cache directory and ImageLoader.
 */
package android.utils.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.utils.BaseUtils;
import android.utils.Images;
import android.utils.StreamUtil;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

import vulture.utils.R;

public class NemoAvatarLoader {

    private static final String TAG = NemoAvatarLoader.class.getSimpleName();
    private static NemoAvatarLoader instance = new NemoAvatarLoader();
    private static final String NEMO_AVATAR_SMALL = "nemo_avatar_small_";
	private static final String NEMO_AVATAR_BIG = "nemo_avatar_big_";
	private static final String NEMO_AVATAR2 = "nemo_avatar2_";
	private static final String NEMO_AVATAR_MEMBER = "nemo_avatar_member_";

    private File cacheDir;

    private ImageLoader imageLoader;

    /**
     * Maps each view to the uri whose merged avatar it still expects; an entry drops out once its
     * view is otherwise unreachable.
     */
    private Map<View, String> imageViews = new WeakHashMap<View, String>();

    private NemoAvatarLoader() {}

    public static NemoAvatarLoader getInstance() {
		return instance;
	}

	public void init(Context ctx) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalCacheDir();
        } else {
            dir = ctx.getCacheDir();
        }
        cacheDir = new File(dir, "nemoavatar");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        imageLoader = ImageLoader.getInstance();
    }

	public void loadNemoMemberAvatar(final Context context, final String uri, final ImageView v, final int backgroundImageResId, final int defaultResId) {
		final Resources res = context.getResources();
		int left = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_left);
		int top = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_top);
		int right = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_right);
		int bottom = res.getDimensionPixelSize(R.dimen.nemo_member_avatar_bottom);
		// Rect takes left, top, right, bottom, so the avatar area is right minus left wide; for
		// example left 10 and right 110 give 100 pixels.
		final Rect rect = new Rect(left, top, right, bottom);
		
		innerLoadNemoAvatar(NEMO_AVATAR_MEMBER, context, uri, v, defaultResId, backgroundImageResId, rect);
	}
	
	public void loadNemoBigAvatar(final Context context, final String uri, final ImageView v, final int backgroundImageResId, final int defaultResId) {
		final Resources res = context.getResources();
		int left = res.getDimensionPixelSize(R.dimen.nemo_avatar_left);
		int top = res.getDimensionPixelSize(R.dimen.nemo_avatar_top);
		int right = res.getDimensionPixelSize(R.dimen.nemo_avatar_right);
		int bottom = res.getDimensionPixelSize(R.dimen.nemo_avatar_bottom);
		final Rect rect = new Rect(left, top, right, bottom);
		
		innerLoadNemoAvatar(NEMO_AVATAR_BIG, context, uri, v, defaultResId, backgroundImageResId, rect);
	}

    public void loadNemoAvatar2(final Context context, final String uri, final ImageView v, final int backgroundImageResId, final int defaultResId) {
    	final Resources res = context.getResources();
		int left = res.getDimensionPixelSize(R.dimen.nemo_avatar2_left);
		int top = res.getDimensionPixelSize(R.dimen.nemo_avatar2_top);
		int right = res.getDimensionPixelSize(R.dimen.nemo_avatar2_right);
		int bottom = res.getDimensionPixelSize(R.dimen.nemo_avatar2_bottom);
		final Rect rect = new Rect(left, top, right, bottom);
		
		innerLoadNemoAvatar(NEMO_AVATAR2, context, uri, v, defaultResId, backgroundImageResId, rect);
    }
    
	private void innerLoadNemoAvatar(final String nemoAvatarType, final Context context, final String uri,
			final ImageView v, final int defaultResId, final int backgroundImageResId, final Rect rect) {
		// A pending merge for an earlier uri must not replace what this call shows.
		imageViews.remove(v);
		// An empty uri shows the default image and starts no download, and the view's mapping was
		// already removed above.
		if (BaseUtils.isEmpty(uri)) {
			v.setImageResource(defaultResId);
		} else {
			// Prefix plus hash, for example nemo_avatar_big_ followed by the uri's hashCode, keeps
			// the three avatar kinds in separate files.
			final String destFilePath = cacheDir.getAbsolutePath() + File.separator + nemoAvatarType + encodeUrl(uri);
			Bitmap destBitmap = getLocalBitmap(destFilePath);
			if (destBitmap != null) {
				v.setImageBitmap(destBitmap);
			} else {
				imageViews.put(v, uri);
				v.setImageResource(defaultResId);
				imageLoader.loadImage(uri, null, 0, new SimpleImageLoaderCallback<ImageView>() {
					@Override
					public void onLoaded(String loadedUri, final ImageView iv, Bitmap bitmap) {
						// Reads the downloaded file through the outer uri rather than loadedUri,
						// and decodes from that path instead of using the passed bitmap.
						final String path = imageLoader.getFilePathByUri(uri);
						
						new AsyncTask<String, Void, Bitmap>() {
							@Override
							protected Bitmap doInBackground(String... params) {
								// The clipped avatar's target size comes from the rectangle; for
								// example (10, 20, 110, 140) gives 100 by 120.
								int width = rect.right - rect.left;
								int height = rect.bottom - rect.top;
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(path, opts);
								Bitmap mergedBitmap = null;
								try {
									Bitmap avatarBitmap = Images.clipRatioImage(path, width, height);
									mergedBitmap = Images.mergeImage(context, backgroundImageResId, rect, avatarBitmap);
									// Saved before returning, even if the view has since moved on,
									// so the next call for this uri and kind hits the cache.
									writePngFileWithoutRecycleBitmap(destFilePath, mergedBitmap);
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG, "merge nemo avatar occured exception. e: " + e);
								}
								return mergedBitmap;
							}
							
							@Override
							protected void onPostExecute(Bitmap result) {
								// Runs on the main thread and checks against the outer uri, so a
								// newer request or invalidView for this view makes the result be
								// ignored.
								if (result != null && validViewPath(uri, imageViews, v)) {
									v.setImageBitmap(result);
								}
							}
						}.execute();
						
					}
				});
			}
		}
	}
    
    /**
     * False when v has no mapping. uri must not be null.
     */
    static boolean validViewPath(String uri, Map<View, String> imageViews, View v) {
        // Equality is tested against the latest uri stored for v, so any later put or remove for
        // that view makes older results fail.
        return uri.equals(imageViews.get(v));
    }

    static String encodeUrl(String url) {
        return String.valueOf(url.hashCode());
    }

    /**
     * Overwrites dest and catches only FileNotFoundException; the bitmap is not recycled, so the
     * caller can keep displaying it.
     */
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

    /**
     * Removing v makes any pending merge for it be discarded when it finishes, though the merged
     * file is still written.
     */
    public <T extends View> void invalidView(T v) {
        imageViews.remove(v);
    }

}
