/*
 * A touchable cell view that stacks a GL texture view for frame content, a border rectangle view,
 * a loading background and a spinning loading icon, and switches between a loading state and a
 * display state. Touches go through a GestureDetector whose listener forwards single taps and
 * scrolls, together with this cell, to an OnContentCellEventListener. onPause, onResume and
 * onDestroy pass straight to the GL view, and uploadBitmap hands decoded slices to it for drawing.
 * The bounds from each layout pass are cached so layoutSelf can replay the last layout without a
 * parent pass.
 */
package com.valvirex.openapi.activity.call.view.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.utils.ResourceUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.base.widget.CachedLayoutPosition;
import com.valvirex.openapi.activity.call.view.svc.CellRectView;

public class ContentCell extends ViewGroup {

	/**
	 * Last bounds given to onLayout; null until the first layout pass, and layoutSelf falls back
	 * to requestLayout while it is null.
	 */
	private CachedLayoutPosition position = null;

	private ContentGLTextureView contentGLView;
	private CellRectView rectView;

	private ImageView mLoadingImage;
	private ImageView mLoadingBg;

	private Animation operatingAnim;

	private GestureDetector mGestureDetector;
	private SurfaceGestureListener mGestureListener = new SurfaceGestureListener();
	/**
	 * Last raw screen position, truncated to int, set on ACTION_DOWN and after each scroll and
	 * reset to 0 on up or cancel; the gesture listener computes its own scroll deltas from it.
	 */
	private int mLastDragX;
	private int mLastDragY;

	protected OnContentCellEventListener mContentCellEventListener = null;

	public ContentCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ContentCell(Context context, OnContentCellEventListener listener) {
		super(context);
		this.setCellEventListener(listener);
		initView(context);
	}

	public void setCellEventListener(OnContentCellEventListener listener) {
		this.mContentCellEventListener = listener;
	}

	/**
	 * Each callback also receives the cell that produced the event, and its return value becomes
	 * the return value of the matching SurfaceGestureListener method.
	 */
	public interface OnContentCellEventListener {
		boolean onSingleTapConfirmed(MotionEvent e, ContentCell cell);

		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, ContentCell cell);
	}

	public ContentCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ContentCell(Context context) {
		super(context);
		initView(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The method always returns true, so this view keeps receiving the rest of a gesture after
		// ACTION_DOWN; the detector's own result is ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mLastDragX = 0;
			mLastDragY = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			mLastDragX = (int) event.getRawX();
			mLastDragY = (int) event.getRawY();
			break;
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void initGesture() {
		// Registering the listener as the double-tap listener routes onSingleTapConfirmed to it;
		// that callback fires only once a second tap has been ruled out.
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);
		mGestureDetector.setIsLongpressEnabled(true);
		mGestureDetector.setOnDoubleTapListener(mGestureListener);
	}

	/**
	 * Children are added in drawing order: GL content at the bottom, then the border rectangle,
	 * then the loading background and the icon on top. The sizes in the layout params do not
	 * decide placement, because onLayout positions each child directly.
	 */
	private void initView(Context context) {
		contentGLView = new ContentGLTextureView(context);
		this.addView(contentGLView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		rectView = new CellRectView(context);
		this.addView(rectView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLoadingBg = new ImageView(context);
		mLoadingBg.setImageResource(ResourceUtils.getResDrawableID("bg_cell_state_big"));
		addView(mLoadingBg, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLoadingImage = new ImageView(context);
		mLoadingImage.setImageResource(ResourceUtils.getResDrawableID("ic_cell_state_loading_small"));
		this.addView(mLoadingImage, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The rotate animation with a linear interpolator spins at constant speed;
		// switchToLoadingState starts it and switchToDisplayState clears it.
		operatingAnim = AnimationUtils.loadAnimation(getContext(), ResourceUtils.getResAnimID("rotate"));
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		initGesture();

	}

	public View getCellLayout() {
		return this;
	}

	@SuppressWarnings("unused")
	public View getVideoView() {
		return contentGLView;
	}

	@SuppressWarnings("unused")
	public int getViewId() {
		return -1;
	}

	public boolean isDragged() {
		return mDragged;
	}

	public void setDragged(boolean dragged) {
		this.mDragged = dragged;
	}

	private boolean fullScreen = false;
	private boolean mDragged = false;

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/**
	 * bringToFront raises the background first and the icon second, so the icon ends up topmost,
	 * above both the content and the border.
	 */
	public void switchToLoadingState() {
		mLoadingBg.setVisibility(VISIBLE);
		mLoadingBg.bringToFront();
		mLoadingImage.setVisibility(VISIBLE);
		mLoadingImage.bringToFront();
		mLoadingImage.startAnimation(operatingAnim);
	}

	public void switchToDisplayState() {
		// Resumes and starts the GL view before the loading layers are hidden.
		onResume();
		mLoadingImage.clearAnimation();
		mLoadingImage.setVisibility(GONE);
		mLoadingBg.setVisibility(GONE);
	}

	public void onPause() {
		contentGLView.pause();
	}

	public void onResume() {
		contentGLView.resume();
		contentGLView.start();
	}

	public void onDestroy() {
		contentGLView.stop();
	}

	public void uploadBitmap(ContentFrame contentFrame, final Bitmap[][] slices) {
		contentGLView.uploadBitmap(contentFrame, slices);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (position == null) {
			position = new CachedLayoutPosition(l, t, r, b);
		} else {
			position.setVals(l, t, r, b);
		}

		// 去掉所有cell之间的间隙,需要在这里进行layout，才能大小一样的
		rectView.layout(0, 0, r - l, b - t);
		// Children use coordinates relative to this cell, so width is r - l and height is b - t.
		// The GL view is inset by the border width on every side: a 400x300 cell with border 2
		// puts it at (2,2) to (398,298).
		final int border = rectView.getBorderWidth();
		if (contentGLView != null) {
			contentGLView.layout(border, border, r - l - border, b - t - border);
		}
		mLoadingBg.layout(0, 0, r - l, b - t);
		// The icon is a centred square a quarter of the shorter side: for 400x300, size is 75 and
		// the icon spans (162,112) to (237,187).
		final int size = Math.min(r - l, b - t) / 4;
		mLoadingImage.layout((r - l - size) / 2, (b - t - size) / 2, (r - l + size) / 2, (b - t + size) / 2);
	}

	@SuppressLint("WrongCall")
	protected void layoutSelf() {
		if (position != null) {
			onLayout(true, position.getL(), position.getT(), position.getR(), position.getB());
			this.invalidate();
		} else {
			requestLayout();
		}
	}

	public class SurfaceGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The detector's distances are replaced with current minus last raw position, so a
			// positive value means the finger moved right or down. A move from rawX 100 to 130
			// gives 30, and the last position then becomes 130.
			distanceX = e2.getRawX() - mLastDragX;
			distanceY = e2.getRawY() - mLastDragY;
			boolean intercept = false;
			if (mContentCellEventListener != null) {
				intercept = mContentCellEventListener
						.onScroll(e1, e2, distanceX, distanceY, ContentCell.this);
			}
			mLastDragX = (int) e2.getRawX();
			mLastDragY = (int) e2.getRawY();
			return intercept;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			boolean intercept = false;
			if (mContentCellEventListener != null) {
				intercept = mContentCellEventListener.onSingleTapConfirmed(e, ContentCell.this);
			}

			return intercept;
		}

	}

}
