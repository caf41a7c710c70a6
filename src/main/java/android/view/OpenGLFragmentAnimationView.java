/*
 * A GLSurfaceView that is its own renderer and draws only when asked, through requestRender or
 * surface events. Each onDrawFrame clears to transparent, asks nextFrame which cell to show,
 * uploads the drawable into the one texture when it has changed, and maps that cell onto the
 * region quad, turned by the angle. The setters write volatile fields that the GL thread reads on
 * its next draw. mLoaded and the texture name belong to the GL thread and are reset whenever the
 * surface is created.
 */
package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Transparent GL view playing a sprite sheet: a drawable cut into columns x rows cells, of which
 * the first count are frames. Each render draws the next frame into the region (a quad in GL
 * coordinates, -1..1, corners top-left, top-right, bottom-left, bottom-right). The setters and
 * reset() may be called from any thread.
 */
public class OpenGLFragmentAnimationView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * The default region fills the whole viewport, with corners ordered for the triangle strip
     * drawn in onDrawFrame.
     */
    private volatile float[] mRegion = {-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f};
    private volatile int mColumns = 1;
    private volatile int mRows = 1;
    private volatile int mCount = 1;
    private volatile int mFrame = 0;
    private volatile int mDrawable = 0;
    private volatile float mAngle = 0;
    /** Drawable in the texture; GL thread only. */
    private int mLoaded = 0;
    /**
     * The texture name is generated anew in each onSurfaceCreated, because a new GL context starts
     * with no textures.
     */
    private final int[] mTexture = new int[1];

    public OpenGLFragmentAnimationView(Context context) {
        this(context, null);
    }

    public OpenGLFragmentAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8-bit RGBA surface with no depth or stencil buffer, so alpha can make the view
        // see-through.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderer(this);
        // Draws only on requestRender, so the animation advances once per request.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Back to the first frame.
     */
    public void reset() {
        mFrame = 0;
        mAngle = 0;
    }

    public void setDrawable(int res) {
        mDrawable = res;
    }

    public void setRegion(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        mRegion = new float[]{x1, y1, x2, y2, x3, y3, x4, y4};
    }

    public void setCells(int columns, int rows, int count) {
        // Clamped to at least 1 so the modulo and the divisions in onDrawFrame never divide by
        // zero.
        mColumns = Math.max(columns, 1);
        mRows = Math.max(rows, 1);
        mCount = Math.max(count, 1);
    }

    /**
     * The frame to draw now; the next call gives the next one.
     */
    protected int nextFrame() {
        // Returns the current value and then advances it, wrapping by count: with count 4 the
        // calls give 0, 1, 2, 3, 0.
        return mFrame++ % mCount;
    }

    protected void setAngle(float angle) {
        mAngle = angle;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glGenTextures(1, mTexture, 0);
        // Zero forces the drawable to be uploaded again into the new context's texture.
        mLoaded = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Called before mDrawable is read, so an override can pick this render's drawable.
        int frame = nextFrame();
        int drawable = mDrawable;
        if (drawable == 0) {
            return;
        }
        if (drawable != mLoaded) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
            if (bitmap == null) {
                // A failed decode leaves the clear, transparent frame, and mLoaded is unchanged,
                // so the next render tries again.
                return;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D has already copied the pixels into GL, so the bitmap can be freed.
            bitmap.recycle();
            mLoaded = drawable;
        }
        // With 4 columns and 2 rows, frame 5 gives u = 1/4, v = 1/2, du = 1/4 and dv = 1/2, which
        // is the second cell of the bottom row.
        float u = (float) (frame % mColumns) / mColumns;
        float v = (float) (frame / mColumns) / mRows;
        float du = 1f / mColumns;
        float dv = 1f / mRows;
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Turns by mAngle degrees about the viewport centre.
        gl.glRotatef(mAngle, 0f, 0f, 1f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        gl.glEnable(GL10.GL_BLEND);
        // Uploaded bitmaps carry premultiplied alpha, so the source factor is ONE rather than
        // SRC_ALPHA.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(mRegion));
        // The texture corners follow the same order as mRegion, so the top of the cell lands on
        // the top edge of the region.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(new float[]{u, v, u + du, v, u, v + dv, u + du, v + dv}));
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * GL10 pointer calls need a direct, native-order buffer. The position is reset so GL reads
     * from the first value.
     */
    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
