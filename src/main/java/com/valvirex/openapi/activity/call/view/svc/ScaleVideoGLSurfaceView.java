/*
 * Shows video in a GL surface whose quad corners are kept in normalized coordinates, -1 to 1 with
 * y pointing up, and lets the user pinch to zoom and drag to pan. onSizeChanged,
 * onResolutionChanged and setRotate all lead to onRatioChanged, which compares the window's aspect
 * with the frame's and stores letterbox extents in l_max, r_min, t_min and b_max. setShowAllMode,
 * setFixMode and resetShowMode choose vertices from those extents, and every change ends in
 * setLayout. setLayout passes the vertices, scaled by 1000, together with the texture corners for
 * the current rotation to glLayout. Single and double taps are forwarded to an optional listener.
 */
package com.valvirex.openapi.activity.call.view.svc;

import android.content.Context;
import android.log.LogWriter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ScaleVideoGLSurfaceView extends VideoGLSurfaceView
{
	/**
	 * Height over width: 9 / 16 = 0.5625 and 3 / 4 = 0.75.
	 */
	public static final float ASPECT_RATIO_16_9 = 0.5625f;   //16:9
	public static final float ASPECT_RATIO_4_3 = 0.75f;      //4:3
	/**
	 * When the window's aspect divided by the frame's aspect lies between these bounds, the
	 * picture is stretched to fill the window instead of being letterboxed.
	 */
	public static final float MAX_DEFORMATION = 1.15f;       //允许变形的上界
	public static final float MIN_DEFORMATION = 0.85f;       //允许变形的下界
	/**
	 * Window edges in normalized device coordinates; top is +1 because y points up.
	 */
	public static final float SCREEN_LEFT = -1.0f;
	public static final float SCREEN_RIGHT = 1.0f;
	public static final float SCREEN_TOP = 1.0f;
	public static final float SCREEN_BOTTOM = -1.0f;
	
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	
	private GLScaleGestureListener mScaleGestureListener = new GLScaleGestureListener();
	private GLGestureListener mGestureListener = new GLGestureListener();
	/**
	 * Receives single and double taps; while null, taps are reported as not handled.
	 */
	private OnMotionEventListener motionEventListener = null;
	
	//四个顶点的坐标，在预览模式下四个顶点保存最大的显示画面的坐标，当canBeMoved为true时，四个顶点的坐标可以保存超过最大显示画面坐标
	private float vertices_left = SCREEN_LEFT;
	private float vertices_top = SCREEN_TOP;
	private float vertices_right = SCREEN_RIGHT;
	private float vertices_bottom = SCREEN_BOTTOM;
	
	//l_max,t_min,r_min,b_max,四个数值保存在实际显示出来时各个顶点坐标，其中l_max,b_max,显示模式下能够达到的最大值，r_min,t_min显示模式下能够达到的最小值
	private float l_max = SCREEN_LEFT, t_min = SCREEN_TOP, r_min = SCREEN_RIGHT, b_max = SCREEN_BOTTOM;
	
	/**
	 * Set only by onSizeChanged; while 0, onResolutionChanged logs an error and leaves the layout
	 * alone.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	/**
	 * Only 0, 90, 180 and 270 give a layout; other values make setLayout log and return.
	 */
	private int rotate_degree = 0;
	
	/**
	 * 坐标数组<p>
	 * 左上角坐标为(0,0)*1000， 右下角坐标为(1000,1000) * 1000</p>
	 * 左->右，上->下</p>
	 */
	private int[] coord_0 = 	{0,		1000,	1000,	1000,	0,		0,		1000,	0};
	/**
	 * Each array holds four x, y texture pairs, passed in order to glLayout after the four vertex
	 * values.
	 */
	private int[] coord_90 = 	{1000,	1000,	1000,	0,		0,		1000,	0,		0};
	private int[] coord_180 = 	{1000,	0,		0,		0,		1000,	1000,	0,		1000};
	private int[] coord_270 = 	{0,		0,		0,		1000,	1000,	0,		1000,	1000};
	
    public ScaleVideoGLSurfaceView(Context context)
    { 
        super(context); 
        
        initGesture();
    }
    
    public ScaleVideoGLSurfaceView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	
    	initGesture();
    }

	public ScaleVideoGLSurfaceView(Context context, boolean translucent, int depth, int stencil) {
		super(context, translucent, depth, stencil);
		
		initGesture();
	}

	public void setMotionEventListener(OnMotionEventListener listener) {
		motionEventListener = listener;
	}

	/**
	 * Records the frame size and recomputes with the current view size.
	 */
	@Override
	public void onResolutionChanged(int width, int height)
	{
		frameWidth = width;
		frameHeight = height;
		
		LogWriter.info("onResolutionChanged, width = " + width + " height = " + height);
		
		onRatioChanged(viewWidth, viewHeight, viewWidth, viewHeight, frameWidth, frameHeight);
	}
	
	public int getRotate()
	{
		return rotate_degree;
	}
	
	/**
	 * 设置画面方向，产生相应的layout<p>
	 * 当画面宽高互换时会重新调用onRatioChanged<p>
	 * 
	 * @param degree 画面方向角度
	 */
	public void setRotate(int degree)
	{
		LogWriter.info("setRotate, original = " + rotate_degree + ", new = " + degree);
		// A change that is not a multiple of 180 swaps the frame's width and height, so the
		// extents are recomputed; 0 to 90 recomputes, while 90 to 270 only rebuilds the layout.
		if(rotate_degree != degree)
		{
			if(Math.abs(rotate_degree - degree) % 180 != 0)//原始与新的宽高不同时
			{
				// Assigned before onRatioChanged because that method reads it to decide whether to
				// swap the frame's width and height.
				rotate_degree = degree;
				
				LogWriter.info("setRotate, need to renew width and height");
				
				onRatioChanged(viewWidth, viewHeight, viewWidth, viewHeight, frameWidth, frameHeight);
			}else
			{
				rotate_degree = degree;
				setLayout();
			}
		}
		
	}

	/**
	 * Ends by applying the new extents through setShowAllMode, which discards any zoom or pan.
	 */
	public void onRatioChanged(float winW, float winH, float oldWinW, float oldWinH, float frameW, float frameH)
	{
		if(winW <= 0 || winH <= 0)
		{
			LogWriter.error("onRatioChanged winW or winH is 0");
		}else
		{
			// 使用frameWidth， frameHeight的值计算长宽比
			float actualFrameW = frameW;
			float actualFrameH = frameH;
			
			// At 90 or 270 degrees the frame is shown sideways, so its width and height swap
			// places.
			if((rotate_degree % 180) != 0)
			{
				actualFrameW = frameH;
				actualFrameH = frameW;
			}
			
			// 计算窗口与画面的比例
			final float originDispRatio = winW * actualFrameH / (winH * actualFrameW);
			
			vertices_left = SCREEN_LEFT;
			vertices_top = SCREEN_TOP;
			vertices_right = SCREEN_RIGHT;
			vertices_bottom = SCREEN_BOTTOM;
			
			//保存初始显示模式下四个顶点的极值
			l_max = SCREEN_LEFT;
			t_min = SCREEN_TOP;
			r_min = SCREEN_RIGHT;
			b_max = SCREEN_BOTTOM;
			
			//如果超过最大形变，则缩小画面直到没有形变
			if(originDispRatio > MAX_DEFORMATION)	//向左、向右 各缩小一定倍数，以达到没有形变的效果
			{
				t_min = SCREEN_TOP;
				b_max = SCREEN_BOTTOM;
				r_min = 1.0f / originDispRatio;
				l_max = 0 - r_min;
			}else if(originDispRatio < MIN_DEFORMATION)	//向上、向下 各缩小一定倍数，以达到没有形变的效果
			{
				r_min = SCREEN_RIGHT;
				l_max = SCREEN_LEFT;
				// For example, a ratio of 0.75 gives a top of 0.75 and a bottom of -0.75, filling
				// the middle 75% of the height.
				t_min = originDispRatio;
				b_max = 0 - originDispRatio;
			}else	//不动
			{
				t_min = SCREEN_TOP;
				b_max = SCREEN_BOTTOM;
				r_min = SCREEN_RIGHT;
				l_max = SCREEN_LEFT;
			}
			
			final float currentPhyW = winW * (vertices_right - vertices_left);//当前物理窗口的宽度，像素单位
			final float currentPhyH = winH * (vertices_top - vertices_bottom);//当前物理窗口的高度，像素单位
				
			final float dispRatio = currentPhyW * actualFrameH / (currentPhyH * actualFrameW);	//当前显示模式下的变形系数
			
			if(dispRatio > MAX_DEFORMATION)
			{
				vertices_top = vertices_top * dispRatio;
				vertices_bottom = vertices_bottom * dispRatio;
			}else if(dispRatio < MIN_DEFORMATION)
			{
				vertices_left = vertices_left / dispRatio;
				vertices_right = vertices_right / dispRatio;
			}
				
			setShowAllMode();
		}
	}
	
	/**
	 * 以l_max,r_min,t_min,b_max的倒数设置四个顶点坐标<p>
	 */
	public void setFixMode()
	{
		// Swapping axes through reciprocals turns a letterbox into fill-and-crop: with l_max -0.75
		// and r_min 0.75 the result is left -1, right 1, top 1.333 and bottom -1.333, so the
		// picture covers the window and overflows top and bottom, making canBeMoved true.
		vertices_left = 1.0f / b_max;
		vertices_right = 1.0f / t_min;
		vertices_top = 1.0f / r_min;
		vertices_bottom = 1.0f / l_max;
		
		setLayout();
	}
	
	
	public void setShowAllMode()
	{
		vertices_left = l_max;
		vertices_right = r_min;
		vertices_top = t_min;
		vertices_bottom = b_max;
		
		setLayout();
		
	}
	
	/**
	 * Stretches the picture over the whole window and resets the extents to the window, so a later
	 * pinch-in snaps back to full screen.
	 */
	public void resetShowMode()
	{
		vertices_left = SCREEN_LEFT;
		vertices_top = SCREEN_TOP;
		vertices_right = SCREEN_RIGHT;
		vertices_bottom = SCREEN_BOTTOM;
		
		//保存初始显示模式下四个顶点的极值
		l_max = SCREEN_LEFT;
		t_min = SCREEN_TOP;
		r_min = SCREEN_RIGHT;
		b_max = SCREEN_BOTTOM;
		
		setLayout();
	}
	
	/**
	 * 四个顶点的坐标是否需要改变<p>
	 * </p>
	 * @return true：表示四个顶点的坐标可能跟最大坐标不同，需要改变四个顶点的坐标<p>
	 * false 表示四个顶点的坐标肯定与最大可显示图像一致，不需要改变四个顶点的坐标<p>
	 */
	public boolean canBeMoved()
	{
		// True when any edge lies beyond the window, meaning the picture is larger than the window
		// in that direction and can be panned.
		return (vertices_left < SCREEN_LEFT || vertices_top > SCREEN_TOP || vertices_right > SCREEN_RIGHT || vertices_bottom < SCREEN_BOTTOM);
	}
	
	private void initGesture()
	{
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);

		mGestureDetector.setIsLongpressEnabled(true);
		mGestureDetector.setOnDoubleTapListener(mGestureListener);
	}
	
	private void setLayout()
	{
		int[] coord = null;
		switch (rotate_degree)
		{
		case 0:
			coord = coord_0;
			break;
		case 90:
			coord = coord_90;
			break;
		case 180:
			coord = coord_180;
			break;
		case 270:
			coord = coord_270;
			break;
		default:
			break;
		}
		if(null == coord)
		{
			LogWriter.error("setLayout rotate_degree = " + rotate_degree + " , exit");
			return;
		}else
		{
			// Vertices are scaled by 1000 and truncated, so 1.333 becomes 1333.
			glLayout(
					(int)(1000 * vertices_left),
					(int)(1000 * vertices_top),
					(int)(1000 * vertices_right),
					(int)(1000 * vertices_bottom),
					coord[0],
					coord[1],
					coord[2],
					coord[3],
					coord[4],
					coord[5],
					coord[6],
					coord[7]			
			);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		LogWriter.info("onSizeChanged w=" + w + "; h=" + h + "; oldw=" + oldw + "; oldh=" + oldh);

		viewWidth = w;
		viewHeight = h;

		onRatioChanged(w, h, oldw, oldh, frameWidth, frameHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A gesture the gesture detector reports as handled, such as a double tap the listener
		// accepts, does not reach the scale detector; onScroll returns false, so drags still reach
		// it.
		if(mGestureDetector.onTouchEvent(event))
			return true;
		else
			return mScaleGestureDetector.onTouchEvent(event);
	}
	
	public class GLScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
	{

		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			// Converts the focus point from pixels to the -1..1 range. The left edge maps to -1
			// and the right edge to 1; pixel y grows downward, so the top edge maps to 1.
			float x_focus = detector.getFocusX() * 2 / getWidth() - 1;
			float y_focus = 1 - detector.getFocusY() * 2 / getHeight();
			
			float factor = detector.getScaleFactor();
			
			// Each edge moves away from or toward the focus by the scale factor: with the focus at
			// 0, left at -1 and a factor of 1.5, left becomes -1.5.
			float temp_left = x_focus - (x_focus - vertices_left) * factor;
			float temp_top = y_focus + (vertices_top - y_focus) * factor;
			float temp_right = x_focus + (vertices_right - x_focus) * factor;
			float temp_bottom = y_focus - (y_focus - vertices_bottom) * factor;
			
			float temp_height = temp_top - temp_bottom;
			float temp_width = temp_right - temp_left;
			
			// A span of 2 is the full window from -1 to 1.
			if(temp_width < 2 || temp_height < 2)//缩放后画面小于窗口
			{
				// Shrinking below the letterbox extents snaps the picture back to them.
				if(temp_width < r_min - l_max || temp_height < t_min - b_max)//如果小于当前显示的图像大小，则直接设置为全屏大小
				{
					temp_right = r_min;
					temp_left = l_max;
					temp_top = t_min;
					temp_bottom = b_max;
				}else//如果左右方向或者上下方向没有到达边界，则保持当前大小居中显示
				{
					// On an axis with an edge inside the window, the span is kept and centered on
					// 0.
					if(temp_right < 1 || temp_left > -1)
					{
						float h = (temp_right - temp_left) / 2;
						temp_left = 0 - h;
						temp_right = 0 + h;
					}
					
					if(temp_top < 1 || temp_bottom > -1)
					{
						float v = (temp_top - temp_bottom) / 2;
						temp_top = 0 + v;
						temp_bottom = 0 - v;
					}
				}
			}else//画面大于窗口时，将边缘限制在窗口边界之外
			{
				// Each edge that moved inside the window is pushed back to the window edge,
				// keeping the span: left -0.8 and right 1.6 become left -1 and right 1.4.
				if(temp_left > SCREEN_LEFT)
				{
					temp_right = SCREEN_LEFT + temp_right - temp_left;
					temp_left = SCREEN_LEFT;
				}
				
				if(temp_right < SCREEN_RIGHT)
				{
					temp_left = SCREEN_RIGHT + temp_left - temp_right;
					temp_right = SCREEN_RIGHT;
				}
				
				if(temp_top < SCREEN_TOP)
				{
					temp_bottom = SCREEN_TOP + temp_bottom - temp_top;
					temp_top = SCREEN_TOP;
				}
				
				if(temp_bottom > SCREEN_BOTTOM)
				{
					temp_top = SCREEN_BOTTOM + temp_top - temp_bottom;
					temp_bottom = SCREEN_BOTTOM;
				}
			}
			
			// The clamped edges become the new vertices.
			vertices_left = temp_left;
			vertices_top = temp_top;
			vertices_right = temp_right;
			vertices_bottom = temp_bottom;
			
			setLayout();
			
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			LogWriter.info("onScaleBegin");
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) 
		{
			 LogWriter.info("onScaleEnd");
		}
		
	}
	
	public class GLGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
	{

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Returns false when no listener is set.
			boolean result = false;
			if(motionEventListener != null) {
				result =  motionEventListener.onDoubleTap(e);
			}

			return result;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) 
		{
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			boolean result = false;

			if(motionEventListener != null) {
				result =  motionEventListener.onSingleTapConfirmed(e);
			}

			return result;
		}

		@Override
		public boolean onDown(MotionEvent e) 
		{
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) 
		{
		}

		/**
		 * 在canBeMoved为true时，按滑动距离平移超出窗口方向的顶点坐标，并保证画面不离开窗口边界<p>
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			// Pixel scroll distances become normalized units through 2 / width. distanceX is the
			// previous x minus the current x, so it is subtracted: a 100-pixel drag to the right
			// in a 1000-pixel view moves both edges by +0.2. For y, it is added because y points
			// up.
			if(canBeMoved())
			{
				if(vertices_left < SCREEN_LEFT || vertices_right > SCREEN_RIGHT)
				{
					vertices_left -= (distanceX * 2 / getWidth());
					vertices_right -= (distanceX * 2 / getWidth());
					// If panning pulls an edge inside the window, both edges are shifted back so
					// that edge sits on the window edge and the span is kept.
					if(vertices_left > SCREEN_LEFT)
					{
						vertices_right += SCREEN_LEFT;
						vertices_right -= vertices_left;
						vertices_left = SCREEN_LEFT;
					}
					
					if(vertices_right < SCREEN_RIGHT)
					{
						vertices_left += SCREEN_RIGHT;
						vertices_left -= vertices_right;
						vertices_right = SCREEN_RIGHT;
					}
				}

				if(vertices_top > SCREEN_TOP || vertices_bottom < SCREEN_BOTTOM)
				{
					vertices_top += (distanceY * 2 / getHeight());
					vertices_bottom += (distanceY * 2 / getHeight());

					if(vertices_top < SCREEN_TOP)
					{
						vertices_bottom += SCREEN_TOP;
						vertices_bottom -= vertices_top;
						vertices_top = SCREEN_TOP;
					}
					
					if(vertices_bottom > SCREEN_BOTTOM)
					{
						vertices_top += SCREEN_BOTTOM;
						vertices_top -= vertices_bottom;
						vertices_bottom = SCREEN_BOTTOM;
					}
				}
				
				setLayout();
			}
			
			// Returning false lets onTouchEvent also pass the move events to the scale detector.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) 
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			return false;
		}

		
	}
}
