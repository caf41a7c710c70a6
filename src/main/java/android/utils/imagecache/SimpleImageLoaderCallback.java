/*
 * No-op IImageLoader.Callback whose handleDownloaded returns false, so subclasses override only
 * the callbacks they need.
 */
package android.utils.imagecache;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleImageLoaderCallback<T extends View> implements IImageLoader.Callback<T> {

    @Override
    public boolean handleDownloaded(String uri, String path) {
        return false;
    }

    @Override
    public void onLoaded(String uri, T v, Bitmap bitmap) {

    }

    @Override
    public void onLoadFailed(String uri, T v) {

    }

}
