/*
 * Crops, rounds and composites bitmaps, mostly reading images from file paths and writing PNG
 * output through writePngFile. Rounding paints a white rounded shape and then draws the source
 * with SRC_IN, so only pixels inside the shape survive. Cropping uses BitmapRegionDecoder to
 * decode just a centred region. The ratio variant then scales the crop to exactly ratio_h by
 * ratio_v pixels, which the path-based mergeImage relies on to get a foreground the size of its
 * rect. writePngFile recycles the bitmap it writes, so a caller must not touch a bitmap after
 * passing it in.
 */
package android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Images {

	private static final String TAG = "Images";

	/**
	 * Private so the static helpers are never instantiated.
	 */
	private Images() {
	}

	/**
	 * 创建圆形图片资源
	 * 
	 * @param src
	 *            原图
	 * @return 圆形图片
	 */
	public static Bitmap createRoundedRectBitmap(Bitmap src) {
		Bitmap dest = null;
		// A null source yields null rather than an exception.
		if (src == null) {
			dest = null;
		} else {
			int width = src.getWidth();
			int height = src.getHeight();

			// ARGB_8888 carries alpha, which the transparent corners outside the rounded shape
			// need.
			dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			dest.eraseColor(Color.TRANSPARENT);

			Canvas canvas = new Canvas(dest);
			canvas.drawColor(Color.TRANSPARENT);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, width, height);
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			// Radii are half the width and height in integer division, so a square gives a circle
			// and a 200x100 image gives an ellipse with radii 100 and 50.
			canvas.drawRoundRect(rectF, width / 2, height / 2, paint);

			// SRC_IN keeps source pixels only where the white shape already has alpha; everything
			// outside stays transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// Source and destination rects are identical, so the image is copied without scaling.
			canvas.drawBitmap(src, rect, rect, paint);

		}
		return dest;
	}

	/**
	 * 创建圆形图片资源文件，如果文件存在，则不创建
	 * 
	 * @param src
	 *            原图文件
	 * @param dest
	 *            要创建的圆形图片文件
	 */

	public static void createRoundedRectBitmapFile(String src, String dest) {
		File destFile = new File(dest);
		// An existing destination is left untouched and nothing is decoded.
		if (destFile.exists()) {
			return; // if dest file exists, then abort
		} else {
			Bitmap srcBitmap = BitmapFactory.decodeFile(src);
			if (srcBitmap == null) {
				Log.e(TAG, "cannot create round bitmap since source is null.");
			} else {
				Bitmap bitmap = createRoundedRectBitmap(srcBitmap);
				// The decoded source is recycled here, and writePngFile recycles the rounded copy,
				// so neither bitmap outlives this call.
				srcBitmap.recycle();
				writePngFile(dest, bitmap);
			}

		}
	}

	/**
	 * 截图图片，如果原图比较大，则截取中间，如果比较小，则保留原图尺寸
	 * 
	 * @param src
	 *            原图
	 * @param dest
	 *            目标图
	 * @param targetWidth
	 *            截取宽度
	 * @param targetHeight
	 *            截取高度
	 */
	public static void clipImage(String src, String dest, int targetWidth,
			int targetHeight) {
		File cacheFile = new File(dest);
		// Unlike createRoundedRectBitmapFile, an existing output is deleted and rewritten.
		if (cacheFile.exists()) {
			cacheFile.delete(); // if exist, then delete it
		}
		BitmapRegionDecoder regionDecoder = null;
		try {
			// On failure the decoder stays null, the error is logged and no file is written.
			regionDecoder = BitmapRegionDecoder.newInstance(src, false);
		} catch (IOException e) {
			Log.e(TAG, "cannot create BitmapRegionDecoder", e);
		}

		if (regionDecoder == null) {
			// do nothing
		} else {
			int originHeight = regionDecoder.getHeight();
			int originWidth = regionDecoder.getWidth();
			Rect clipRect = new Rect();
			// The crop is centred on any side larger than the target and spans the full side
			// otherwise: height 1000 and target 600 give top 200 and bottom 800, while height 400
			// gives top 0 and bottom 400.
			if (originHeight > targetHeight) {
				clipRect.top = (originHeight - targetHeight) / 2;
				clipRect.bottom = clipRect.top + targetHeight;
			} else {
				clipRect.top = 0;
				clipRect.bottom = originHeight;
			}
			if (originWidth > targetWidth) {
				clipRect.left = (originWidth - targetWidth) / 2;
				clipRect.right = clipRect.left + targetWidth;
			} else {
				clipRect.left = 0;
				clipRect.right = originWidth;
			}
			Bitmap dstBitmap = regionDecoder.decodeRegion(clipRect, null);

			writePngFile(dest, dstBitmap);
			// Recycled only after the region has been decoded and written.
			regionDecoder.recycle();
		}

	}

	/**
	 * 将图片按照某个比例截图
	 * 
	 * @param src
	 *            原图
	 * @param dest
	 *            目标图
	 * @param ratio_h
	 *            比例 宽度
	 * @param ratio_v
	 *            比例 高度
	 */
	public static void clipRatioImage(String src, String dest, int ratio_h,
			int ratio_v) {
		File cacheFile = new File(dest);
		if (cacheFile.exists()) {
			cacheFile.delete(); // if exist, then delete it
		}
		// The file is written only when cropping produced a bitmap.
		Bitmap bitmap = clipRatioImage(src, ratio_h, ratio_v);
		if (bitmap != null) {
			writePngFile(dest, bitmap);
			// writePngFile already recycles the bitmap, so the check keeps it from being recycled
			// twice.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}

		}
	}

	/**
	 * 将图片按照某个比例截图
	 * 
	 * @param src
	 *            原图
	 * @param ratio_h
	 *            比例 宽度
	 * @param ratio_v
	 *            比例 高度
	 */
	public static Bitmap clipRatioImage(String src, int ratio_h, int ratio_v) {
		BitmapRegionDecoder regionDecoder = null;
		Bitmap dstBitmap = null;
		try {
			regionDecoder = BitmapRegionDecoder.newInstance(src, false);
		} catch (IOException e) {
			Log.e(TAG, "cannot create BitmapRegionDecoder", e);
		}

		if (regionDecoder == null) {
			// do nothing
		} else {
			int originHeight = regionDecoder.getHeight();
			int originWidth = regionDecoder.getWidth();
			Rect clipRect = new Rect();
			int targetWidth;
			int targetHeight;
			// Compares aspect ratios by cross-multiplying instead of dividing. For 1920x1080 at
			// 4:3, 1920*3=5760 exceeds 1080*4=4320, so the image is too wide: height stays 1080
			// and width becomes 1080*4/3=1440, giving left 240 and right 1680.
			if (originWidth * ratio_v > originHeight * ratio_h) {
				targetHeight = originHeight;
				targetWidth = targetHeight * ratio_h / ratio_v;
			} else {
				targetWidth = originWidth;
				targetHeight = targetWidth * ratio_v / ratio_h;
			}

			Log.i(TAG, String.format("clip ratio (%d:%d) image (%d, %d) to (%d, %d)", ratio_h, ratio_v, originWidth, originHeight, targetWidth, targetHeight));
			
			if (originHeight > targetHeight) {
				clipRect.top = (originHeight - targetHeight) / 2;
				clipRect.bottom = clipRect.top + targetHeight;
			} else {
				clipRect.top = 0;
				clipRect.bottom = originHeight;
			}
			if (originWidth > targetWidth) {
				clipRect.left = (originWidth - targetWidth) / 2;
				clipRect.right = clipRect.left + targetWidth;
			} else {
				clipRect.left = 0;
				clipRect.right = originWidth;
			}
			dstBitmap = regionDecoder.decodeRegion(clipRect, null);
			regionDecoder.recycle();

			// ratio_h and ratio_v are also the final pixel size, so any crop that does not already
			// measure exactly ratio_h by ratio_v is scaled to it. mergeImage passes its rect's
			// width and height here.
			if (dstBitmap.getWidth() != ratio_h
					|| dstBitmap.getHeight() != ratio_v) {

				Bitmap stand = Bitmap.createScaledBitmap(dstBitmap, ratio_h,
						ratio_v, true);
				// The intermediate crop is freed and only the scaled copy is returned.
				dstBitmap.recycle();
				return stand;
			}
		}

		return dstBitmap;
	}

	/**
	 * Replaces the rect area of a decoded drawable with a centre crop of the image file, scaled to
	 * the rect size. It returns the modified background, returns null if the background or
	 * foreground cannot be decoded, and throws IllegalArgumentException when the rect does not
	 * fit.
	 */
	public static Bitmap mergeImage(Context ctx, int bg, Rect r,
			String foregroundPath) {
		Asserts.assertNullArgument(ctx, "context cannot be null");
		Asserts.assertNullArgument(r, "rect cannot be null");
		Asserts.assertTrueArgument(TextUtils.isEmpty(foregroundPath),
				"dest path is null");

		Resources res = ctx.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Must be mutable, because setPixels on an immutable bitmap throws IllegalStateException.
		options.inMutable = true;
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(res, bg, options);
		if (backgroundBitmap != null) {
			int backgroundWidth = backgroundBitmap.getWidth();
			int backgroundHeight = backgroundBitmap.getHeight();
			// between rejects empty or inverted rects, and it allows right and bottom to equal the
			// background size.
			boolean isRectIn = between(r.left, r.right, 0, backgroundWidth)
					&& between(r.top, r.bottom, 0, backgroundHeight);
			if (isRectIn) {
				int w = r.right - r.left;
				int h = r.bottom - r.top;
				Bitmap foregroundBitmap = clipRatioImage(foregroundPath, w, h);
				if (foregroundBitmap != null) {
					// Holds exactly w*h pixels, with stride w, matching the bitmap produced by
					// clipRatioImage.
					int[] pixels = new int[w * h];
					foregroundBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
					foregroundBitmap.recycle();
					backgroundBitmap.setPixels(pixels, 0, w, r.left, r.top, w,
							h);
					return backgroundBitmap;
				}
			} else {
				throw new IllegalArgumentException("invalid rect");
			}
		}
		return null;
	}

	/**
	 * Draws the whole foreground, unscaled, with its top-left at the rect corner onto a fresh
	 * ARGB_8888 copy of the background. The foreground must be at least as large as the rect. This
	 * variant has no argument checks and returns null instead of throwing when the rect is
	 * invalid.
	 */
	public static Bitmap mergeImage2(Context ctx, int bg, Rect r, Bitmap fgbm) {
		Resources res = ctx.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(res, bg, options);
		if (backgroundBitmap != null) {
			int backgroundWidth = backgroundBitmap.getWidth();
			int backgroundHeight = backgroundBitmap.getHeight();
			int imageWidth = fgbm.getWidth();
			int imageHeight = fgbm.getHeight();
			int width = r.right - r.left;
			int height = r.bottom - r.top;
			boolean isRectOk = between(r.left, r.right, 0, backgroundWidth)
					&& between(r.top, r.bottom, 0, backgroundHeight)
					&& (width <= imageWidth && height <= imageHeight);
			if (isRectOk) {

				Bitmap bm = Bitmap.createBitmap(backgroundBitmap.getWidth(),
						backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(bm);
				cv.drawBitmap(backgroundBitmap, 0, 0, null);
				cv.drawBitmap(fgbm, r.left, r.top, null);
				cv.save(Canvas.ALL_SAVE_FLAG);
				cv.restore();
				return bm;

			}
		}
		return null;
	}

	/**
	 * Copies the centred rect-sized window of an in-memory foreground into the rect of the mutable
	 * background, then returns that background. It throws IllegalArgumentException if the rect
	 * falls outside the background or exceeds the foreground.
	 */
	public static Bitmap mergeImage(Context context, int target, Rect r,
			Bitmap foreGroundBitmap) {
		Asserts.assertNullArgument(context, "context cannot be null");
		Asserts.assertNullArgument(r, "rect cannot be null");
		Asserts.assertNullArgument(foreGroundBitmap,
				"fore bitmap cannot be null");

		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		Bitmap backgroundBitmap = BitmapFactory
				.decodeResource(res, target, options);
		if (backgroundBitmap != null) {
			int backgroundWidth = backgroundBitmap.getWidth();
			int backgroundHeight = backgroundBitmap.getHeight();
			int imageWidth = foreGroundBitmap.getWidth();
			int imageHeight = foreGroundBitmap.getHeight();
			int width = r.right - r.left;
			int height = r.bottom - r.top;

			Log.i("MergeDebug", "Images mergeImage bgWidth " + backgroundWidth
					+ " bgHeight " + backgroundHeight + " fgWidth " + imageWidth
					+ " fgHeight " + imageHeight + " width " + width
					+ " height " + height);
			Log.i("MergeDebug", "Images mergeImage bgformat "
					+ backgroundBitmap.getConfig() + " fgbm format "
					+ foreGroundBitmap.getConfig());

			boolean isRectOk = between(r.left, r.right, 0, backgroundWidth)
					&& between(r.top, r.bottom, 0, backgroundHeight)
					&& (width <= imageWidth && height <= imageHeight);
			if (isRectOk) {
				// The window is centred: a 200x100 foreground and a 100x50 rect give x=50 and
				// y=25.
				int x = (imageWidth - width) / 2;
				int y = (imageHeight - height) / 2;

				int[] pixels = new int[width * height];
				foreGroundBitmap.getPixels(pixels, 0, width, x, y, width,
						height);
				backgroundBitmap.setPixels(pixels, 0, width, r.left, r.top,
						width, height);
				return backgroundBitmap;
			} else {
				throw new IllegalArgumentException("invalid rect");
			}
		}
		return null;
	}

	/**
	 * Checks that the span is non-empty and lies within floor..ceil: between(0,10,0,10) is true
	 * and between(5,5,0,10) is false.
	 */
	private static boolean between(int small, int big, int floor, int ceil) {
		return floor <= small && small < big && big <= ceil;
	}

	/**
	 * Writes PNG, which is lossless, so the quality value 100 has no effect. The bitmap is
	 * recycled after a successful compress but not when the file cannot be opened.
	 */
	public static void writePngFile(String path, Bitmap bitmap) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			bitmap.recycle();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "cannot createRoundedRectBitmapFile", e);
		} finally {
			if (fout != null) {
				// Closed in finally, so the stream is released even when opening or compressing
				// fails.
				StreamUtil.closeQuietly(fout);
			}
		}
	}
}
