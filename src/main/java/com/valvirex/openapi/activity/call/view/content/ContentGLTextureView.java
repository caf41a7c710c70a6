/*
 * Keeps one frame-sized bitmap that uploadBitmap paints from a grid of slices and onDraw
 * letterboxes into the view. Both methods, and stop, hold the view's monitor, so a draw never sees
 * a half-painted frame. resume alone asks for no redraw; the kept picture appears at the next
 * upload or start().
 */
package com.valvirex.openapi.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows the shared content. The slice grid of each frame is drawn into one picture of the frame's
 * size (on the caller's thread), which is drawn scaled to fit the view. While paused, new frames
 * are kept but not drawn.
 */
public class ContentGLTextureView extends View {

    /**
     * Created in uploadBitmap and cleared by stop, so it is null before the first frame and after
     * stop; onDraw then draws nothing.
     */
    private Bitmap mFrame;
    /**
     * uploadBitmap reads this outside the lock on the decoding thread.
     */
    private volatile boolean mPaused = false;
    /**
     * Reused by every onDraw so no Rect is allocated per draw.
     */
    private final Rect mDest = new Rect();

    public ContentGLTextureView(Context context) {
        super(context);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void start() {
        postInvalidate();
    }

    /**
     * Drops the picture.
     */
    public synchronized void stop() {
        mFrame = null;
        postInvalidate();
    }

    public void uploadBitmap(ContentFrame frame, Bitmap[][] slices) {
        InternalContentFrameMetadata metadata = frame.getMetadata();
        synchronized (this) {
            // The bitmap is rebuilt only when the frame size changes, so with an unchanged size,
            // areas no slice covers keep the previous frame's pixels.
            if (mFrame == null || mFrame.getWidth() != metadata.getWidth() || mFrame.getHeight() != metadata.getHeight()) {
                mFrame = Bitmap.createBitmap(metadata.getWidth(), metadata.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(mFrame);
            for (int row = 0; row < slices.length; row++) {
                for (int column = 0; column < slices[row].length; column++) {
                    // Slices are placed by grid position, for example row 1, column 2 with 256x256
                    // slices at (512, 256).
                    canvas.drawBitmap(slices[row][column], column * metadata.getSliceWidth(), row * metadata.getSliceHeight(), null);
                }
            }
        }
        if (!mPaused) {
            postInvalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mFrame != null) {
            // For example, a 1080x1920 view and a 1280x720 frame give min(0.84375, 2.67) =
            // 0.84375, so the picture is 1080x607 and the rectangle spans rows 656 to 1263.
            float scale = Math.min((float) getWidth() / mFrame.getWidth(), (float) getHeight() / mFrame.getHeight());
            int width = (int) (mFrame.getWidth() * scale);
            int height = (int) (mFrame.getHeight() * scale);
            mDest.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
            // A null source rectangle scales the whole bitmap into mDest.
            canvas.drawBitmap(mFrame, null, mDest, null);
        }
    }
}
