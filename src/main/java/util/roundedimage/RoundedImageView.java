/*
 * Draws the image, clipped to a circle centred in the view when oval is set, and then strokes a
 * border over it. Each setter calls invalidate(), so the next onDraw picks up the new color, width
 * or shape.
 */
package util.roundedimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * ImageView cut to a circle when oval, with an optional border (width in pixels).
 */
public class RoundedImageView extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private boolean mOval = false;

    public RoundedImageView(Context context) {
        super(context);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // A width of 0 means no border, because onDraw only strokes when the width is above 0.
        mBorderPaint.setStrokeWidth(0);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = mBorderPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side: a 100 by 60 view gives centre (50, 30) and radius 30, so the
        // circle fits the short side.
        float radius = Math.min(cx, cy);
        if (mOval) {
            mClip.reset();
            mClip.addCircle(cx, cy, radius, Path.Direction.CW);
            // save and restore confine the clip to the image, so the border drawn afterwards is
            // not clipped.
            canvas.save();
            canvas.clipPath(mClip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (border > 0) {
            if (mOval) {
                // The stroke is centred on the path, so the radius drops by half the width: border
                // 4 and radius 30 give 28, and the stroke spans 26 to 30, inside the view.
                canvas.drawCircle(cx, cy, radius - border / 2, mBorderPaint);
            } else {
                // The rectangle is inset by half the width for the same reason, so its stroke does
                // not run past the view edges.
                canvas.drawRect(border / 2, border / 2, getWidth() - border / 2, getHeight() - border / 2, mBorderPaint);
            }
        }
    }
}
