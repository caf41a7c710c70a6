/*
 * Keeps a row-major grid of bitmaps, one per slice of a frame, and refills it from each
 * ContentFrame passed to update. update first compares the frame's width, height and slice sizes
 * with the stored ones and builds a new empty grid through reinit when any differ. It then decodes
 * each slice's bytes into the cell that the slice's order selects, reusing that cell's bitmap when
 * the size still matches. checkValid tells callers whether every cell holds a bitmap, and the
 * getters expose the grid and its sizes for drawing.
 */
package com.valvirex.openapi.activity.call.view.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.logging.Logger;

public class SliceBitmapMgr {
    private static final Logger LOGGER = Logger.getLogger(SliceBitmapMgr.class.getSimpleName());

    private int mRow = 0;
    private int mColumn = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mSliceWidth = 0;
    private int mSliceHeight = 0;
    /**
     * Indexed [row][column]; stays null while any stored size is not positive, and reinit discards
     * it on every size change.
     */
    private Bitmap mMatrix[][] = null;

    public Bitmap[][] getMatrix() {
        return mMatrix;
    }

    public int getSliceWidth() {
        return mSliceWidth;
    }

    public int getSliceHeight() {
        return mSliceHeight;
    }

    public int getColumn() {
        return mColumn;
    }

    public int getRow() {
        return mRow;
    }

    public SliceBitmapMgr() {
    }

    /**
     * Returns false when a slice's key or data is missing, stopping there with earlier slices
     * already decoded, or when decoding throws.
     */
    public boolean update(ContentFrame frameInfo) {
        boolean bRet = true;

        // Rebuilding only on a size change lets frames with the same layout decode into the
        // bitmaps already allocated.
        if (mWidth != frameInfo.getMetadata().getWidth() ||
            mHeight != frameInfo.getMetadata().getHeight() ||
            mSliceWidth != frameInfo.getMetadata().getSliceWidth() ||
            mSliceHeight != frameInfo.getMetadata().getSliceHeight()) {
            reinit(frameInfo);
        }

        ByteArrayInputStream bis = null;
        try {
            Iterator<Integer> it = frameInfo.getMetadata().getSlices().keySet().iterator();
            while (it.hasNext()) {
                Integer order = it.next();
                String key = frameInfo.getMetadata().getSlices().get(order);
                if (key == null) {
                    bRet = false;
                    break;
                }

                byte[] data = frameInfo.getData().get(key);
                if (data == null) {
                    bRet = false;
                    break;
                }

                // Slice order is a row-major index: with 4 columns, order 6 gives row 1, column 2.
                // If the sizes left mColumn at 0, this division throws and the catch returns
                // false.
                int i = order / mColumn;
                int j = order % mColumn;

                // This first pass reads only the slice's pixel size, so the target cell can be
                // sized before the real decode.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                bis = new ByteArrayInputStream(data);
                BitmapFactory.decodeStream(bis,  null, options);
                // A cell is allocated, or recycled and reallocated, whenever its size differs from
                // the slice's, so the decode below can draw into it through inBitmap.
                if (mMatrix[i][j] == null) {
                    mMatrix[i][j] = Bitmap.createBitmap(options.outWidth,
                                                        options.outHeight,
                                                        Bitmap.Config.ARGB_8888);
                }else if (mMatrix[i][j].getWidth() != options.outWidth ||
                          mMatrix[i][j].getHeight() != options.outHeight) {
                    mMatrix[i][j].recycle();
                    mMatrix[i][j] = Bitmap.createBitmap(options.outWidth,
                                                        options.outHeight,
                                                        Bitmap.Config.ARGB_8888);
                }

                // The bounds pass has already read the previous stream, so the real decode needs a
                // fresh one over the same bytes.
                bis = new ByteArrayInputStream(data);

                options = new BitmapFactory.Options();
                options.inBitmap = mMatrix[i][j];
                options.inMutable = true;
                options.inSampleSize = 1;
                // decodeStream returns null for bytes it cannot decode, which leaves the cell null
                // and makes checkValid fail.
                mMatrix[i][j] = BitmapFactory.decodeStream(bis, null, options);
            }
        }catch(Exception e) {
            e.printStackTrace();
            // A fresh empty grid of the same sizes, so the next frame decodes into it.
            reinit(frameInfo);
            bRet = false;
        }finally {
            try {
                if (bis != null)
                    bis.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * True only when all six sizes are positive and every cell holds a bitmap.
     */
    public boolean checkValid() {
        if (mRow <= 0 ||
            mColumn <= 0 ||
            mWidth <= 0 ||
            mHeight <= 0 ||
            mSliceHeight <= 0 ||
            mSliceWidth <= 0) {
            LOGGER.warning("checkValid false row " + mRow +
            		                    " mColumn " + mColumn +
            		                    " mWidth " + mWidth +
            		                    " mHeight " + mHeight +
            		                    " mSliceHeight " + mSliceHeight +
            		                    " mSliceWidth " + mSliceWidth);
            return false;
        }

        if (mMatrix == null) {
            LOGGER.warning("checkValid false mMatrix is null");
            return false;
        }

        for (int i=0; i<mRow; i++) {
            for (int j=0; j<mColumn; j++) {
                if (mMatrix[i][j] == null) {
                    LOGGER.warning("checkValid false mMatrix[" + i + "][" + j + "]  is null" );
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Recycles each allocated cell, then drops the array so the next reinit starts from nothing.
     */
    private void recycleBitmap() {
        if (mMatrix != null) {
            for (int i = 0; i < mRow; i++) {
                for (int j = 0; j < mColumn; j++) {
                    if (mMatrix[i][j] != null) {
                        mMatrix[i][j].recycle();
                    }
                }
            }
        }

        mMatrix = null;
    }

    private void reinit(ContentFrame frameInfo) {
        recycleBitmap();

        mWidth = frameInfo.getMetadata().getWidth();
        mHeight = frameInfo.getMetadata().getHeight();
        mSliceWidth = frameInfo.getMetadata().getSliceWidth();
        mSliceHeight = frameInfo.getMetadata().getSliceHeight();

        if (mSliceWidth != 0) {
            // Ceiling division, so a partial slice at the edge still gets a column: width 1000
            // with slice width 256 gives (1000 + 255) / 256 = 4.
            mColumn = (mWidth + mSliceWidth - 1) / mSliceWidth;
        } else {
            mColumn = 0;
        }

        if (mSliceHeight != 0) {
            mRow = (mHeight + mSliceHeight - 1) / mSliceHeight;
        } else {
            mRow = 0;
        }
        // With any size not positive the grid stays null, so update cannot decode until a frame
        // with valid sizes arrives.
        if (mRow <= 0 ||
            mColumn <= 0 ||
            mWidth <= 0 ||
            mHeight <= 0 ||
            mSliceHeight <= 0 ||
            mSliceWidth <= 0) {
            return;
        }
        mMatrix = new Bitmap[mRow][mColumn];
    }

    /**
     * Writes every slice's bytes to a file in external storage named by the slice's key.
     */
    private void dumpContent(ContentFrame frameInfo) {
        Iterator<Integer> it = frameInfo.getMetadata().getSlices().keySet().iterator();
        while (it.hasNext()) {
            Integer order = it.next();
            String key = frameInfo.getMetadata().getSlices().get(order);
            byte[] data = frameInfo.getData().get(key);

            dumpJpg(data, data.length, key);
        }
    }

    private void dumpJpg(final byte[] buffer, final int len, final String fn) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(Environment.getExternalStorageDirectory().getPath() + "/" + fn, "rw");

            // Seeking to the current end appends, so repeated dumps of the same key add to the
            // file; any exception ends the write silently.
            raf.seek(raf.length());
            raf.write(buffer, 0, len);
        }catch (Exception e) {
            return;
        }finally {
            if (raf != null) {
                try {
                    raf.close();
                }catch(Exception e) {
                }
            }
        }
    }
}
