/*
 * Builds one call picture from stacked children: the GL video view at the bottom, then the avatar,
 * the border and the name and cancel labels. setLayoutInfo recomputes every overlay from one
 * SDKLayoutInfo, and loads the avatar image only when it is visible and its URI changed. The
 * parent group drives rendering through requestRender and the GL lifecycle through onResume and
 * onPause. Taps come from the video view through OnMotionEventListener, long press and drag from
 * this cell's own GestureDetector, and all of them go to the single OnCellEventListener.
 */
package com.valvirex.openapi.activity.call.view.svc;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.utils.ResourceUtils;
import android.utils.imagecache.ImageLoader;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import api.app.DeviceType;
import api.media.LayoutVideoState;
import api.media.SDKLayoutInfo;

import com.valvirex.openapi.activity.call.UserActionListener;

/**
 * One picture of the call: the video view, covered by the avatar while there is no video (not
 * received yet, video muted, audio only, invitee being called), the name (marked while the mic is
 * off), a border lit for the active speaker and, for an invitee, a cancel button (tagged with
 * USER_ACTION_CANCEL_ADDOTHER). Taps come from the video view; long press and drag from the cell,
 * the drag in raw screen pixels.
 */
public class VideoCell extends FrameLayout implements OnMotionEventListener {

    /**
     * ARGB: opaque green around the active speaker, half-transparent white otherwise.
     */
    private static final int SPEAKER_COLOR = 0xFF33CC33;
    private static final int BORDER_COLOR = 0x80FFFFFF;

    /**
     * Every callback except onLongPress carries the cell, so one listener, the group view, can
     * serve all cells.
     */
    public interface OnCellEventListener {
        boolean onSingleTapConfirmed(MotionEvent e, VideoCell cell);

        void onLongPress(MotionEvent e);

        boolean onDoubleTap(MotionEvent e, VideoCell cell);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, VideoCell cell);

        void onShakeDone(VideoCell cell);

        void onCancelAddother(VideoCell cell);
    }

    private final OnCellEventListener mListener;
    private final ScaleVideoGLSurfaceView mVideoView;
    private final ImageView mAvatar;
    private final CellRectView mRectView;
    private final TextView mName;
    private final Button mCancel;
    private final GestureDetector mGestureDetector;
    /**
     * Null until setLayoutInfo gets a non-null info, so getLayoutInfo callers must expect null.
     */
    private SDKLayoutInfo mLayoutInfo;
    private String mAvatarUri;
    /**
     * Tells "never loaded" apart from a null URI, so a first null URI still triggers one load with
     * the placeholder.
     */
    private boolean mAvatarLoaded = false;
    /**
     * Raw screen position of the previous event of the current drag, reset on each ACTION_DOWN.
     */
    private float mLastX;
    private float mLastY;

    public VideoCell(boolean isLocal, Context context, OnCellEventListener listener) {
        super(context);
        mListener = listener;
        mVideoView = new ScaleVideoGLSurfaceView(context);
        // Frames are drawn only when requestRender is called, which the group's render loop does
        // at its frame rate.
        mVideoView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mVideoView.setMotionEventListener(this);
        // The local preview is mostly a thumbnail over a remote picture.
        mVideoView.setZOrderMediaOverlay(isLocal);
        addView(mVideoView);

        mAvatar = new ImageView(context);
        mAvatar.setBackgroundColor(Color.BLACK);
        mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mAvatar);
        mRectView = new CellRectView(context);
        addView(mRectView);
        mName = new TextView(context);
        mName.setTextColor(Color.WHITE);
        // Children are stacked in add order, so the name and the cancel button stay above the
        // avatar and the border.
        addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        mCancel = new Button(context);
        mCancel.setText("Cancel");
        mCancel.setTag(UserActionListener.USER_ACTION_CANCEL_ADDOTHER);
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancelAddother(VideoCell.this);
            }
        });
        addView(mCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                mListener.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector's own distances are previous minus current in view coordinates,
                // which shift while the cell is dragged; raw current minus previous follows the
                // finger, e.g. a move from raw x 500 to 520 gives dx = 20.
                float dx = e2.getRawX() - mLastX;
                float dy = e2.getRawY() - mLastY;
                mLastX = e2.getRawX();
                mLastY = e2.getRawY();
                return mListener.onScroll(e1, e2, dx, dy, VideoCell.this);
            }
        });
        // With null info the avatar is shown, the cancel button hidden, the border plain and the
        // name empty, and no image is loaded.
        setLayoutInfo(null);
    }

    public SDKLayoutInfo getLayoutInfo() {
        return mLayoutInfo;
    }

    public void setLayoutInfo(SDKLayoutInfo info) {
        mLayoutInfo = info;
        // Video counts as shown only when received and neither video-muted nor audio-only; a
        // received but muted stream still shows the avatar.
        boolean video = info != null && info.getLayoutVideoState() == LayoutVideoState.kLayoutStateReceived
                && !info.isVideoMute() && !info.isAudioOnly();
        mAvatar.setVisibility(video ? GONE : VISIBLE);
        mCancel.setVisibility(info != null && info.getLayoutVideoState() == LayoutVideoState.kLayoutStateAddother ? VISIBLE : GONE);
        mRectView.setRectColor(info != null && info.isActiveSpeaker() ? SPEAKER_COLOR : BORDER_COLOR);
        mRectView.invalidate();
        mName.setText(info == null ? "" : info.isAudioMute() ? info.getRemoteName() + " (mic off)" : info.getRemoteName());

        String uri = info == null ? null : info.getRemotePicture();
        // Repeated layouts with the same URI do not reload the image, and nothing loads while
        // video is shown.
        if (info != null && !video && (!mAvatarLoaded || !TextUtils.equals(uri, mAvatarUri))) {
            mAvatarLoaded = true;
            mAvatarUri = uri;
            // The placeholder resource name depends on whether the remote is a hardware device.
            ImageLoader.getInstance().loadImage(uri, mAvatar, ResourceUtils.getResDrawableID(
                    info.getRemoteType() == DeviceType.HARD ? "ic_nemo_circle_nemo" : "ic_contact_user_capture_sqlare"));
        }
    }

    public void requestRender() {
        mVideoView.requestRender();
    }

    public void onResume() {
        mVideoView.onResume();
    }

    public void onPause() {
        mVideoView.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seeds the raw position so the first onScroll delta is measured from the touch-down
        // point.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getRawX();
            mLastY = ev.getRawY();
        }
        mGestureDetector.onTouchEvent(ev);
        // Children still get the event after the detector has seen it, and returning true keeps
        // the whole gesture coming to this cell even if no child consumes it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return mListener.onDoubleTap(e, this);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return mListener.onSingleTapConfirmed(e, this);
    }
}
