package com.valvirex.openapi.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.utils.Images;

import com.valvirex.openapi.types.Uris;

import java.io.File;

public class CommonUtils {

    /**
     * A picture path as a loadable URL: a full URL stays as it is, a server path gets the REST
     * server's scheme, host and port. Null or empty stays as it is.
     */
    public static String getImageHttpUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return Uris.httpUri(path.startsWith("/") ? path : "/" + path, null).toString();
    }

    /**
     * Saves the bitmap as a PNG in the public Pictures folder and asks the media scanner to add it
     * to the gallery. The bitmap is recycled.
     */
    public static void writeBitmapToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".png");
        Images.writePngFile(file.getAbsolutePath(), bitmap);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * A new bitmap: src with the watermark drawn over its bottom right corner. With recycle, both
     * inputs are recycled.
     */
    public static Bitmap toConformBitmap(Bitmap src, Bitmap watermark, boolean recycle) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth(), src.getHeight() - watermark.getHeight(), null);
        if (recycle) {
            src.recycle();
            watermark.recycle();
        }
        return result;
    }
}
