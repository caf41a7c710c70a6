/*
 * Tests BlurLoader's bookkeeping of which uri a view is waiting for. The view first asks for a
 * blur of a file that does not exist, then for a second uri whose blurred PNG is written into the
 * loader's cache directory beforehand, so that load is served from the cache. After that,
 * validViewPath must no longer accept the first uri for the view. field reads the loader's private
 * state.
 */
package android.utils.imagecache;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image loaders on top of ImageLoader. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    /** A cached blur shown in a view drops the view's pending blur of an earlier uri. */
    @Test
    public void cachedBlurDropsPendingOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlurLoader loader = BlurLoader.getInstance();
        loader.init(app);
        ImageView v = new ImageView(app);
        loader.loadBlur(app, "file:///none/a.png", v, 0);
        File dir = (File) field(loader, "cacheDir");
        // The file name comes from encodeUrl, so the loader finds this 4x4 bitmap under the uri it
        // is later asked for.
        BlurLoader.writePngFileWithoutRecycleBitmap(new File(dir, BlurLoader.encodeUrl("file:///b.png")).getPath(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        loader.loadBlur(app, "file:///b.png", v, 0);
        assertFalse(BlurLoader.validViewPath("file:///none/a.png", (Map) field(loader, "imageViews"), v));
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not on its
     * superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
