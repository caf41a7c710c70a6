/*
 * Sets up a GLSurfaceView that renders through an OpenGL ES 2 context and carries an ssrc and a
 * view id for a video stream. Each constructor first builds the inner Renderer and then calls
 * init, which installs the context factory and client version before handing the renderer over.
 * The ssrc and view id live on the renderer, and the view's getters and setters read and write its
 * fields directly, so onSurfaceCreated logs whatever the view last set. onResolutionChanged
 * records the source frame size, and glLayout logs the requested layout rectangle together with
 * the view id.
 */
package com.valvirex.openapi.activity.call.view.svc;

import android.content.Context;
import android.log.LogWriter;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class encapsulates the opengl view and wraps it for binding
 */
public class VideoGLSurfaceView extends GLSurfaceView {

	private static String TAG = VideoGLSurfaceView.class.getSimpleName();
	/**
	 * Width of the video source frame in pixels
	 */
	protected int frameWidth = 320;
	/**
	 * Height of he video source frame in pixels
	 */
	protected int frameHeight = 180;
	
	private Renderer renderer = null;
	
	/**
	 * Builds each context for client version 2 and destroys it on release; GLSurfaceView calls
	 * both on its GL thread as surfaces are created and lost.
	 */
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			LogWriter.warn(TAG,"creating OpenGL ES 2.0 context");
			
			// The attribute list pairs the client-version key with 2 and ends with EGL_NONE, which
			// EGL reads as the end of the list; no share context is passed.
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			return context;
		}
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}
	
	/**
	 * Holds the ssrc and view id for the view; of its callbacks, only surface creation and repaint
	 * log anything.
	 */
	private class Renderer implements GLSurfaceView.Renderer {
		private int ssrc = 0;
		private int viewId = 0;
		
		public Renderer() {
		}
		public Renderer(int ssrc, int viewId) {
			this.ssrc = ssrc;
			this.viewId = viewId;
		}
		public void onDrawFrame(GL10 gl) {
		}
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			LogWriter.info("onSurfaceCreated, ssrc = " + ssrc + "viewId = " + viewId);
		}
		public void onSurfaceRepaint(){
			LogWriter.info("onSurfaceRepaint, viewId = " + viewId);
		}

		public int getSsrc() {
			return ssrc;
		}

		public void setSsrc(int ssrc) {
			this.ssrc = ssrc;
		}

		public int getViewId() {
			return viewId;
		}

		public void setViewId(int viewId) {
			this.viewId = viewId;
		}
		
		
	}

	public VideoGLSurfaceView(Context context) {
		super(context);
		// The renderer must exist before init runs, because setRenderer there takes this field.
		this.renderer= new Renderer();
		init(false, 0, 0);
	}
	
	public VideoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.renderer= new Renderer();
		init(false, 0, 0);
	}
	
	public VideoGLSurfaceView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		this.renderer= new Renderer();
		init(translucent, depth, stencil);
	}

	/**
	 * Replaces the 320 by 180 defaults with the new source frame size, stored as given.
	 */
	public void onResolutionChanged(int width,int height){
		this.frameWidth=width;
		this.frameHeight=height;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	private void init(boolean translucent, int depth, int stencil) {
		// GLSurfaceView throws IllegalStateException if the context factory or client version is
		// set after setRenderer, so these two calls must come first.
		setEGLContextFactory(new ContextFactory());
		setEGLContextClientVersion(2);
		
		setRenderer(this.renderer);
	}
	
	public int getSsrc() {
		// Reads the renderer's private field directly, which the enclosing class may do with its
		// inner class.
		return renderer.ssrc;
	}

	public void setSsrc(int ssrc) {
		this.renderer.ssrc = ssrc;
	}

	public int getViewId() {
		return renderer.viewId;
	}

	public void setViewId(int viewId) {
		this.renderer.viewId = viewId;
	}
	
	public void glLayout(int vl, int vt, int vr, int vb, 
			int c1_x, int c1_y, 
			int c2_x, int c2_y, 
			int c3_x, int c3_y, 
			int c4_x, int c4_y) {

		// The format prints left, right, top, bottom, so the arguments go vl, vr, vt, vb and not
		// in parameter order.
		LogWriter.info(String.format("setLayout viewId:%1$d l:%2$d r:%3$d t:%4$d b:%5$d",this.getViewId(), vl, vr, vt, vb));
	}
	

}
