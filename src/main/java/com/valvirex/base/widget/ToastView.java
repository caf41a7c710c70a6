/*
 * Draws only a rounded-rectangle outline, using mRectColor, mBorderWidth and a fixed corner radius
 * of 6, and leaves the inside unpainted. Each constructor makes an anti-aliased paint in stroke
 * style. Colour and width are applied to the paint again on every onDraw.
 */
package com.valvirex.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToastView extends View {

    public static final int DEFAULT_BORDER_WIDTH = 2;
    public static final int HIDE_BORDER_WIDTH = 0;

    /**
     * 0 is a fully transparent colour, so the outline is invisible until a colour is set.
     */
    private int mRectColor = 0;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private int mBorderRadius = 6;

    private Paint mPaint;

    public ToastView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public ToastView(Context context, int rectColor, int borderWidth) {
        super(context);
        this.mRectColor = rectColor;
        this.mBorderWidth = borderWidth;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int r = this.getWidth();
        int b = this.getHeight();

        mPaint.setColor(mRectColor);
        mPaint.setStrokeWidth(mBorderWidth);
        canvas.drawColor(Color.TRANSPARENT);

        // Inset by 1 pixel on each side: a 100x40 view gives RectF(1,1,99,39). The stroke is
        // centred on that edge, so a width-2 border reaches exactly to the view bounds.
        canvas.drawRoundRect(new RectF(1, 1, r - 1, b - 1), mBorderRadius,
                mBorderRadius, mPaint);
    }

    public int getRectColor() {
        return mRectColor;
    }

    public void setRectColor(int rectColor) {
        this.mRectColor = rectColor;
        // No invalidate is called, so the new colour appears only on the next redraw.
        mPaint.setColor(rectColor);
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        // Takes effect only on the next onDraw, which applies it to the paint.
        this.mBorderWidth = borderWidth;
    }
}
