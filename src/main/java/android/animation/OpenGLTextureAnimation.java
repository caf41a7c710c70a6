/*
 * Plays a frame-by-frame texture animation through an OpenGLTextureAnimationView, pacing each
 * frame on a background HandlerThread from a list of per-frame durations. Frames come from
 * addFrame or from inflate, which reads an XML frame list and resolves drawable names against a
 * resource package context shared by all instances. start() and startOrResume() prepare and show
 * the view, then post a runnable that renders and reposts itself after the current frame's
 * duration while isRunning holds. stop() clears the flag, resets and hides the view. display()
 * renders once without setting the flag, and destroy() stops the animation and quits the thread.
 */
package android.animation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.OpenGLTextureAnimationView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Animation using OpenGLTextureAnimationView
 * 
 * @see android.view.OpenGLTextureAnimationView
 */
public class OpenGLTextureAnimation {
    
    private static final Logger LOGGER = Logger  
            .getLogger(OpenGLTextureAnimation.class.getName());  
	
    /**
     * Static, so it is created once by the first instance whose init succeeds and reused by later
     * ones. While it is null, every XML drawable lookup falls back to its default.
     */
    private static Context mFriendlyResourceContext = null;
    
	private OpenGLTextureAnimationView mView = null;
	private HandlerThread mThread;
	/**
	 * Indexed by the view's current frame, so it must hold one entry per view frame, in the same
	 * order.
	 */
	private ArrayList<Integer> mDurations = null;
	private Handler mHandler = null;
	private Context mContext = null;
	private volatile boolean isRunning = false;
	private Runnable mRunnable = null;
	
	 /**
     * Creates a new instance.
     * 
     * @param context The application's environment.
     */
	public OpenGLTextureAnimation(Context context) {
		mView = null;
		mContext = context;
		init();
	}
	
	 /**
     * Creates a new instance.
     * 
     * @param context The application's environment.
     * @param view The OpenGLTextureAnimationView to set
     */
	public OpenGLTextureAnimation(Context context, OpenGLTextureAnimationView view) {
		mView = view;
		mContext = context;
		if(mView != null) {
			mView.reset();
		}else {
			LOGGER.warning("OpenGLTextureAnimation view is null");
		}
		
		init();
	}
	
	private void init() {
		mDurations = new ArrayList<Integer>();
		isRunning = false;
		mThread = new HandlerThread("texture animation thread", Process.THREAD_PRIORITY_BACKGROUND);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		mRunnable = new Runnable(){

			@Override
			public void run() { 
				if(mView != null) {
					mView.requestRender();
					if(isRunning) {
					    try {
                            mHandler.removeCallbacks(this);
                            // The delay is the duration of the frame the view reports as current.
                            // An out-of-range index throws, is logged here, and leaves no further
                            // post.
                            mHandler.postDelayed(this, mDurations.get(mView.getCurFrame()));
                        }catch(Exception ex) {
                            LOGGER.warning("fail to triger next animation refres " + ex);
                        }
						
					}
				}
				
			}
			};
			
			try {
			    // Only attempted while the shared context is null, so a failed attempt is tried
			    // again by the next instance.
			    if(mFriendlyResourceContext == null) {
			        mFriendlyResourceContext = mContext.createPackageContext("com.valvirex.android.app.resource", Context.CONTEXT_IGNORE_SECURITY);
			    }
            }catch(Exception ex) {
                ex.printStackTrace();
                mFriendlyResourceContext = null;
            }
			
	}
	
	 /**
     * Set the animation view.
     * 
     * @param view The OpenGLTextureAnimationView to set
     */
	public void setAnimationView(OpenGLTextureAnimationView view) {
		mView = view;
		if(mView != null) {
			mView.reset();
		}else {
			LOGGER.warning("OpenGLTextureAnimation view is null");
		}
	}
	
	 /**
     * Add a frame with resource id and its duration
     * 
     * @param resid The resource id of the frame
     * @param duration The duration of the frame animation
     */
	public void addFrame(int resid, int duration) {
	    if(mView != null) {
	        mView.addFrame(resid);
	    }
	    
	    mDurations.add(duration);
	}
	
	/**
	 * Set animation loop start
	 * 
	 * @param index The index of frame as loop start 
	 */
	public void setLoopStart(int index) {
	    if(mView != null) {
            mView.setLoopStart(index);
        }
	}
	
	/**
     * Set animation rotate step
     * 
     * @param angleStep The rotate angle step
     */
	public void setRotateAngle(int angleStep) {
	    if(mView != null) {
            mView.setRotateAngleStep(angleStep);
        }
	}
	
	/**
	 * Resize OpenGLTextureAnimationView with design resolution
	 * 
	 * @param designWidth The frame animation design width
	 * @param designHeight The frame animation design height
	 */
	public void setDesignResolution(int designWidth, int designHeight) {
        if(mView != null) {
            mView.setDesignResolution(designWidth, designHeight);
        }
    }
	
	/**
	 * Start animation frame
	 */
	public void start() {
	    if(!isRunning) {
	        isRunning = true;
	        // Dropping any pending post before preparing the view keeps a single render loop on
	        // the handler.
	        mHandler.removeCallbacks(mRunnable);
	        mView.prepare();
	        mView.setVisibility(View.VISIBLE);
            mHandler.post(mRunnable);
	    }
	}
	
	   /**
     * start and resume animation frame
     */
	public void startOrResume() {
        if(!isRunning) {
            isRunning = true;
            mHandler.removeCallbacks(mRunnable);
            mView.prepare();
            mView.setVisibility(View.VISIBLE);
            mHandler.post(mRunnable);
        }
          
        // resume() runs in both cases, so a running but paused animation continues instead of
        // being ignored.
        resume();
    }
	
	/**
	 * Display the static frame animation 
	 */
	public void display() {
	    // isRunning stays false, so the runnable renders one frame and does not repost itself,
	    // leaving a static image.
	    if(!isRunning) {
            mHandler.removeCallbacks(mRunnable);
            mView.prepare();
            mView.setVisibility(View.VISIBLE);
            mHandler.post(mRunnable);
        }
	}
	
	/**
     * Stop animation frame
     */
	public void stop() {
		if(isRunning) {
			isRunning = false;
			
			if(mView != null) {
				mView.reset();
				mView.setVisibility(View.GONE);
			}
			
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	/**
     * Resume animation frame
     */
	public void resume() {
	    if(mView != null) {
            mView.resume();
        }
	}
	
	/**
     * Pause animation frame
     */
	public void pause() {
	    if(mView != null) {
            mView.pause();
        }
	}
	
	/**
     * Destroy animation frame
     */
	public void destroy() {
		stop();
		mThread.quit();
	}
	
	/**
     * Load animation frames resource define in xml
     * 
     * @param res The Resources
     * @param id Resource ID of an XML animation frames definition
     * @throws IOException when fail to get resources
     * @throws XmlPullParserException when fail to parse xml
     */
    public void inflate(Resources res, int id) throws XmlPullParserException, IOException {

        XmlResourceParser parser = res.getXml(id);
        int event;
        int loopStart = 0;
        int designWidth = 0;
        int designHeight = 0;
        // Stays -1 when no rotate tag supplies an angle step.
        int angleStep = -1;
        boolean isRotate = false;
        try {
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                case XmlPullParser.START_TAG:
                    // Tag names are matched exactly and other tags are ignored. A later frame-list
                    // or rotate tag overwrites the design size read from an earlier one.
                    if(parser.getName().equals("frame-list")) {
                        loopStart = getAttributeIntValue(parser, "loopstart", 0);  
                        designWidth = getAttributeIntValue(parser, "design_width", 640);
                        designHeight = getAttributeIntValue(parser, "design_height", 400);
                    }else if(parser.getName().equals("rotate")) {
                        angleStep = getAttributeIntValue(parser, "angle_step", -1);
                        designWidth = getAttributeIntValue(parser, "design_width", 640);
                        designHeight = getAttributeIntValue(parser, "design_height", 400);
                        isRotate = true;
                    }else if(parser.getName().equals("item")) {
                        // 1000/24 in integer arithmetic makes the default duration 41 ms.
                        int duration = getAttributeIntValue(parser, "duration", 1000/24);
                        int drawable = getAttributeDrawable(parser, "drawable", 0);
                        // Items with a non-positive duration, or a drawable that resolves to 0
                        // (including a failed lookup), are skipped.
                        if(duration > 0 && drawable > 0) {
                            addFrame(drawable, duration);
                        }
                    }
                
                    break;
                default:
                    break;
                }
  
                event = parser.next();  
            } 
        } finally {
            // Closing in finally releases the parser even when next() throws.
            parser.close();
        }
        
        // A rotate tag anywhere in the file means the loop start is never applied; only the rotate
        // step is set.
        if(!isRotate) {
            setLoopStart(loopStart);
        }else {
            setRotateAngle(angleStep);
        }
        
        setDesignResolution(designWidth, designHeight); 
    }
    
    
    private String getAttributeValue(XmlPullParser parser, String name) {
    
        // Names are compared exactly and the first match wins; a missing attribute yields null.
        int attcount = parser.getAttributeCount();  
        
        for (int i = 0; i < attcount; i++) {  
            if (parser.getAttributeName(i).equals(name)) { 
                return parser.getAttributeValue(i);  
            }  
        }
    
        return null;
    }
    
    private int getAttributeIntValue(XmlPullParser parser, String name, int defval) {
        int ret;
        String value = getAttributeValue(parser, name);
        try {
            // A null or non-numeric value makes parseInt throw, so the default is returned; for
            // example, a missing duration gives 41.
            ret = Integer.parseInt(value);
        }catch (Exception ex) {
            ret = defval;
        }
        
        return ret;
    
    }
    
    private int getAttributeDrawable(XmlPullParser parser, String name, int defval) {
    
        int ret = defval;
    
        try {
	    	String value = getAttributeValue(parser, name);
            // Only the text after the last slash is kept, so "@drawable/frame_01" becomes
            // "frame_01" before the lookup. A missing attribute throws here and yields the
            // default.
            value = value.substring(value.lastIndexOf('/')+1);
	    	if(mFriendlyResourceContext != null) {
	    	    // getIdentifier returns 0 when the resource package has no drawable of that name,
	    	    // and inflate then skips the item.
	    	    ret = mFriendlyResourceContext.getResources().getIdentifier(value, "drawable", mFriendlyResourceContext.getPackageName());
	    	}
        }catch (Exception ex) {
            ret = defval;
        }
        
        return ret;
    
    }
}
