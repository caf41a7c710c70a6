package android.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent GL view playing a list of drawables, one per render: after the last frame it goes
 * on from the loop start. With a rotate step it shows the first frame turned by one more step
 * each render instead. The design resolution keeps the view's aspect ratio.
 */
public class OpenGLTextureAnimationView extends OpenGLFragmentAnimationView {

    private final List<Integer> mFrames = new ArrayList<Integer>();
    private volatile int mCurFrame = 0;
    private volatile int mLoopStart = 0;
    private volatile int mAngleStep = -1;
    private volatile float mCurAngle = 0;
    private int mDesignWidth = 0;
    private int mDesignHeight = 0;

    public OpenGLTextureAnimationView(Context context) {
        super(context);
    }

    public OpenGLTextureAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reset() {
        super.reset();
        prepare();
    }

    public int getCurFrame() {
        return mCurFrame;
    }

    public synchronized void addFrame(int res) {
        mFrames.add(res);
    }

    public void setLoopStart(int index) {
        mLoopStart = index;
    }

    public void setRotateAngleStep(int angleStep) {
        mAngleStep = angleStep;
    }

    public void setDesignResolution(int width, int height) {
        mDesignWidth = width;
        mDesignHeight = height;
        requestLayout();
    }

    /**
     * Back to the first frame, unturned.
     */
    public void prepare() {
        mCurFrame = 0;
        mCurAngle = 0;
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    @Override
    protected synchronized int nextFrame() {
        if (mFrames.isEmpty()) {
            return 0;
        }
        if (mAngleStep >= 0) {
            setDrawable(mFrames.get(0));
            setAngle(mCurAngle);
            mCurAngle = (mCurAngle + mAngleStep) % 360;
        } else {
            setDrawable(mFrames.get(mCurFrame));
            mCurFrame = mCurFrame + 1 < mFrames.size() ? mCurFrame + 1 : Math.min(mLoopStart, mFrames.size() - 1);
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDesignWidth > 0 && mDesignHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * mDesignHeight / mDesignWidth);
        }
    }
}
