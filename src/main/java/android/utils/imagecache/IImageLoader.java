package android.utils.imagecache;

import android.graphics.Bitmap;
import android.view.View;

public interface IImageLoader {

    /**
     * Events of one load, on the UI thread except handleDownloaded. onLoaded and onLoadFailed get
     * the requested uri first.
     */
    interface Callback<T extends View> {
        /** On the loader's thread once the file is cached; true ends the load there (no decode). */
        boolean handleDownloaded(String uri, String path);

        void onLoaded(String uri, T v, Bitmap bitmap);

        void onLoadFailed(String uri, T v);
    }
}
