/*
 * Shows a one-line text for the current video quality problem and fades the bar in or out as
 * status codes arrive. updateVideoStatus maps an integer code to a string resource and then calls
 * setVisible, which starts a 150 ms fade-in or a 300 ms fade-out. mVisible changes at once, but
 * the view only becomes GONE when the fade-out ends and mVisible is still false. Both constructors
 * run initView, which must run before updateVideoStatus because it finds the text view and builds
 * both animations.
 */
package com.valvirex.openapi.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.utils.ResourceUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Status bar that shows a text describing the current video quality problem,
 * fading in when a problem is reported and fading out when the status is normal.
 */
public class VideoStatusBar extends RelativeLayout {

	private AlphaAnimation mAlphaShowAnimation = null;
	private AlphaAnimation mAlphaHideAnimation = null;
	/**
	 * Requested visibility. It turns false as soon as hiding starts, while the view stays VISIBLE
	 * until the fade-out listener runs.
	 */
	private boolean mVisible = false;
	private TextView mVideoStatusText;
	/**
	 * Last code passed to updateVideoStatus, stored whether or not it matched a known status.
	 */
	private int currentVideoStatus;
	
	public static enum VideoStatus{
		
		VIDEO_STATUS_NORMAL(0),
		VIDEO_STATUS_LOW_AS_LOCAL_BW(1),
		VIDEO_STATUS_LOW_AS_LOCAL_HARDWARE(2),
		VIDEO_STATUS_LOW_AS_REMOTE(3),
		VIDEO_STATUS_NETWORK_ERROR(4),
		VIDEO_STATUS_LOCAL_WIFI_ISSUE(5);
		
		private int status;
	
		VideoStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
		
		
	}

	public VideoStatusBar(Context context) {
		super(context);
		initView();
	}

	public VideoStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initAnimations() {
		mAlphaShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaShowAnimation.setDuration(150);
		mAlphaHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mAlphaHideAnimation.setDuration(300);
		// Fill-after holds alpha at 0 once the fade ends, so the bar does not flash back to full
		// opacity before it is set GONE.
		mAlphaHideAnimation.setFillEnabled(true);
		mAlphaHideAnimation.setFillAfter(true);
		mAlphaHideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// If the bar was shown again while it was fading out, mVisible is true and the bar
				// is left visible.
				if (VideoStatusBar.this.isVisible()) {
					return;
				}
				VideoStatusBar.this.clearAnimation();
				VideoStatusBar.this.setVisibility(GONE);
			}
		});
	}

	/**
	 * Inflates the layout, looks up the status text and sets up the
	 * show and hide animations.
	 */
	public void initView() {
		inflate(getContext(),
				ResourceUtils.getResLayoutID("conversation_videostatus_bar"), this);

		mVideoStatusText = (TextView) findViewById(ResourceUtils
				.getResIdID("video_status_text"));

		initAnimations();
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		// Equal requests are ignored, so a repeated status does not restart a fade. Showing sets
		// VISIBLE before animating so the fade-in can be drawn; when hiding, the listener sets
		// GONE instead.
		if (mVisible != visible) {
			mVisible = visible;
			if (mVisible) {
				VideoStatusBar.this.setVisibility(VISIBLE);
			}
			startAnimation(visible ? mAlphaShowAnimation : mAlphaHideAnimation);
		}
	}
	
	/**
	 * Example: code 3 sets the remote text and shows the bar if it is hidden; a later 0 fades it
	 * out and leaves the text as it was. A code outside 0 to 5 changes no text but still shows the
	 * bar.
	 */
	public void updateVideoStatus(int videoStatus){
		
		if(videoStatus == VideoStatus.VIDEO_STATUS_NORMAL.getStatus()){
			if(this.isVisible()){
				setVisible(false);
			}
		} else {
			
			if(videoStatus == VideoStatus.VIDEO_STATUS_LOW_AS_LOCAL_BW.getStatus()){
				mVideoStatusText.setText(ResourceUtils.getResStringID("video_status_as_low_local_bw"));				
			} else if ( videoStatus == VideoStatus.VIDEO_STATUS_LOW_AS_LOCAL_HARDWARE.getStatus()){
				mVideoStatusText.setText(ResourceUtils.getResStringID("video_status_as_low_local_hardware"));				
			} else if( videoStatus == VideoStatus.VIDEO_STATUS_LOW_AS_REMOTE.getStatus() ){
				mVideoStatusText.setText(ResourceUtils.getResStringID("video_status_as_low_local_remote"));				
			} else if( videoStatus == VideoStatus.VIDEO_STATUS_NETWORK_ERROR.getStatus()){
				mVideoStatusText.setText(ResourceUtils.getResStringID("video_status_network_error"));				
			} else if ( videoStatus == VideoStatus.VIDEO_STATUS_LOCAL_WIFI_ISSUE.getStatus() ){
				mVideoStatusText.setText(ResourceUtils.getResStringID("video_status_network_error"));				
			}
			
			if (!this.isVisible()) {
				setVisible(true);
			}
		}
		
		currentVideoStatus = videoStatus;
	}

	public int getCurrentVideoStatus() {
		return currentVideoStatus;
	}

	/**
	 * Changes only the stored code; the text and the visibility are left alone.
	 */
	public void setCurrentVideoStatus(int currentVideoStatus) {
		this.currentVideoStatus = currentVideoStatus;
	}
	
	
	
}
