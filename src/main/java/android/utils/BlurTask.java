/*
 * AsyncTask that blurs a bitmap off the UI thread with RenderScript's intrinsic Gaussian blur and
 * returns a blurred copy, leaving the input bitmap unchanged. The constructor builds the script
 * with its radius, and the task releases it after its one blur.
 */
package android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
    
    private final RenderScript rs;
    private final ScriptIntrinsicBlur script;

    public BlurTask(Context ctx, float blurRadius) {
        rs = RenderScript.create(ctx);
        // U8_4 means four 8-bit channels, so input bitmaps must be ARGB_8888.
        script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii above 0 up to 25; other values throw here.
        script.setRadius(blurRadius);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        // Only the first bitmap passed to execute is processed.
        return blurredImage(params[0]);
    }

    private Bitmap blurredImage(Bitmap bitmap) {
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(),true);

        Allocation input = Allocation.createFromBitmap(rs, outBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());

        script.setInput(input);
        script.forEach(output);

        output.copyTo(outBitmap);
        // A task runs once, so its native objects are released after its one blur.
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        return outBitmap;
    }
}
