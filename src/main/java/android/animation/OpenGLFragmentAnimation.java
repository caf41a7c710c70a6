/*
 * Drives a cell-by-cell frame animation by asking an OpenGLFragmentAnimationView to render on a
 * timer that runs on its own background HandlerThread. The setters pass region, cells and drawable
 * through to the view, and setCells also records the frame count used for the loop limit. start()
 * posts a runnable that renders, counts frames and reposts itself while isRunning is true. stop(),
 * or reaching the loop limit, clears the flag, resets and hides the view, and removes pending
 * posts. destroy() stops the animation and quits the thread, so posts made afterwards are not run.
 */
package android.animation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.OpenGLFragmentAnimationView;
import android.view.View;

import java.util.logging.Logger;

/**
 * android fragment animation usage
 * it use timing handler to update animation view
 */
public class OpenGLFragmentAnimation {
    private static final Logger LOGGER = Logger  
            .getLogger(OpenGLFragmentAnimation.class.getName());  
	
	private OpenGLFragmentAnimationView mView = null;
	private HandlerThread mThread;
	private Handler mHandler = null;
	private OpenGLFragmentAnimationListener mListener = null;
	private Runnable mRunnable = null;
	/**
	 * Written by callers and read on the handler thread, hence volatile; it alone decides whether
	 * the runnable reposts itself.
	 */
	private volatile boolean isRunning = false;
	private volatile int mFrameRate = 24;
	/**
	 * Any other value stops the animation after mLoopCount times mFrameCount rendered frames.
	 */
	private volatile int mLoopCount = 0; //loop forever
	private int mFrameCount;
	private int mCurFrame = 0;
	
	public interface OpenGLFragmentAnimationListener {
		void onAnimationStop();
	}
	
	public OpenGLFragmentAnimation() {
		mView = null;
		init();
	}
	
	public OpenGLFragmentAnimation(OpenGLFragmentAnimationView view) {
		mView = view;
		if(mView != null) {
			mView.reset();
		}else {
			LOGGER.warning("OpenGLFragmentAnimation view is null");
		}
		
		init();
	}
	
	private void init() {
		mThread = new HandlerThread("fragment animation thread", Process.THREAD_PRIORITY_BACKGROUND);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		isRunning = false;
		mRunnable = new Runnable(){

			@Override
			public void run() { 
				if(mView != null) {
				    
				    // For example, a loop count of 2 and 12 cells end the run once mCurFrame
				    // reaches 24.
				    if(mLoopCount != 0 && (mCurFrame >= mLoopCount*mFrameCount)) {
				        
				        reset();
				        LOGGER.info("animation stop total frame count is " + mCurFrame + " isRunning " + isRunning) ;
				        if(mListener != null) {
				            mListener.onAnimationStop();
				        }
				    }
					mView.requestRender();
					mCurFrame ++;
					if(isRunning) {
					    try {
		                    // Integer division gives the frame period in milliseconds, so 24 fps
		                    // yields a 41 ms delay.
		                    int delay = (mFrameRate == 0 ? 24 : (1000 / mFrameRate));
		                    // Removing first keeps at most one pending copy of this runnable on
		                    // the queue.
		                    mHandler.removeCallbacks(this);
                            mHandler.postDelayed(this, delay);
                        }catch(Exception ex) {
                            LOGGER.warning("fail to triger next animation refres " + ex);
                        }
					}
				}
			}
			
			private void reset() {
			    if(isRunning) {
			        isRunning = false;
			        
    				if(mView != null) {
    					mView.reset();
    					// Hidden on the UI thread, unless a start() came first.
    					mView.post(new Runnable() {
    					    public void run() {
    					        if(!isRunning) mView.setVisibility(View.GONE);
    					    }
    					});
    				}
    				
	               mHandler.removeCallbacks(mRunnable);
			    }
			}};
	}
	
	public void setAnimationView(OpenGLFragmentAnimationView view) {
		mView = view;
		if(mView != null) {
			mView.reset();
		}else {
			LOGGER.warning("OpenGLFragmentAnimation view is null");
		}
	}
	
	public void setFrameRate(int fps) {
		// Values outside 1 to 30, including zero and negatives, fall back to 24 fps.
		if(fps > 0 && fps <= 30) {
			mFrameRate = fps;
		}else {
		    //default
			mFrameRate = 24;
		}
	}
	public void setDrawable(int resource) {
		if(mView != null) {
			mView.setDrawable(resource);
		}else {
			LOGGER.warning("OpenGLFragmentAnimation view is null when trying to set drawable");
		}
	}
	
	public void setLoopCount(int loopCount) {
	    mLoopCount = loopCount;
	}
	
	public void setListener(OpenGLFragmentAnimationListener listener) {
		mListener = listener;
	}
	
	public void setRegion(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		if(mView != null) {
			mView.setRegion(x1, y1, x2, y2, x3, y3, x4, y4);
		}else {
			LOGGER.warning("OpenGLFragmentAnimation view is null when trying to set region");
		}
	}
	
	public void setCells(int columns, int rows, int count) {
		if(mView != null) {
			mView.setCells(columns, rows, count);
		}else {
			LOGGER.warning("OpenGLFragmentAnimation view is null when trying to set cells");
		}
		
		// Stored even when the view is null, because the loop limit in the runnable depends on it.
		mFrameCount = count;
	}
	
	public void start() {
		// Calling start() while already running resets the loop counter without posting a second
		// runnable.
		mCurFrame = 0;
		LOGGER.info("animation start isRunning " + isRunning + " " + mCurFrame);
		mView.setVisibility(View.VISIBLE);
		if(!isRunning) {
			isRunning = true;
			mHandler.post(mRunnable);
		}
	}
	
	public void stop() {
		if(isRunning) {
			LOGGER.info("animation stop " + isRunning + " " + mCurFrame);
			isRunning = false;
			
			if(mView != null) {
				mView.reset();
				mView.setVisibility(View.GONE);
			}
			
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	public void destroy() {
		stop();
		mThread.quit();
	}
}
