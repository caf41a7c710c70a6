/*
 * Lays out the call's cells as one full-size main view plus a right-to-left row of thumbnails.
 * Every state change (layout infos, observer mode, content shown or sized) ends in arrange, which
 * picks the main view, reports its layout info and requests a layout; onLayout then places the
 * children and sends the stream requests, skipping a list equal to the last one sent. init must
 * run before any other method, since most of them use the local and content cells it creates. A
 * render loop posted on the UI thread asks each video cell to draw, from onResume until onPause or
 * destroy.
 */
package com.valvirex.openapi.activity.call.view.svc;

import android.content.Context;
import android.graphics.Bitmap;
import android.log.LogWriter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import api.media.LayoutVideoState;
import api.media.SDKLayoutInfo;
import api.types.VideoStreamRequest;

import com.valvirex.base.BaseActivity;
import com.valvirex.openapi.activity.call.CallActivity;
import com.valvirex.openapi.activity.call.UserActionListener;
import com.valvirex.openapi.activity.call.view.content.ContentCell;
import com.valvirex.openapi.activity.call.view.content.ContentFrame;
import com.valvirex.openapi.api.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

/**
 * The call's pictures. The main cell (the first remote picture that is not an invitee, else the
 * local preview; the shared content instead while it is shown big) fills the view, the others
 * are thumbnails in a row at the bottom right that can be dragged. Cells are kept per remote ID
 * across layouts. After each layout the remote streams are asked for at their cells' sizes.
 * A tap on the main cell goes to the frame cell listener; a tap on a remote thumbnail pins that
 * participant (or, while the content is big, makes the content a thumbnail); a tap on the content
 * thumbnail makes it big.
 */
public class VideoGroupView extends ViewGroup implements VideoCell.OnCellEventListener,
        ContentCell.OnContentCellEventListener {

    /**
     * Thumbnails are a fifth of the view's width, at 16:9.
     */
    private static final int THUMBNAIL_DIVISOR = 5;
    /**
     * Frame rates put into the stream requests for the main and the thumbnail pictures.
     */
    private static final float MAIN_FRAMERATE = 30f;
    private static final float THUMBNAIL_FRAMERATE = 15f;

    /**
     * Gets the participant ID of a tapped remote thumbnail.
     */
    public interface ForceLayoutListener {
        void setForceLayout(int participantId);
    }

    /**
     * Told when a tap makes the content a thumbnail (true) or big again (false).
     */
    public interface ContentModeListener {
        void setContentMode(boolean isThumbnail);
    }

    /**
     * Called with the main cell's layout info after every arrange; this is null when the local
     * cell is main and has no info yet.
     */
    public interface BGCellLayoutInfoListener {
        void onChanged(SDKLayoutInfo mainCell);
    }

    private ForceLayoutListener mForceLayoutListener;
    private BGCellLayoutInfoListener mBGCellLayoutInfoListener;
    private ContentModeListener mContentModeListener;
    private UserActionListener mActionListener;
    private Context mContext;
    private OnClickListener mFrameCellClickListener;
    private OnLongClickListener mFrameCellLongClickListener;
    private GestureDetector.OnDoubleTapListener mFrameCellDoubleTapListener;

    /**
     * Created by init; the local cell is child 0 and the content cell child 1, ahead of every
     * remote cell in the thumbnail row.
     */
    private VideoCell mLocalCell;
    private ContentCell mContentCell;
    /**
     * Remote cells in the order of the last layout list; the first non-invitee becomes the main
     * cell.
     */
    private final List<VideoCell> mRemoteCells = new ArrayList<VideoCell>();
    /**
     * The one child laid out full size and asked for at the main frame rate; every other visible
     * child is a thumbnail.
     */
    private View mMainView;
    private boolean mObserver = false;
    private boolean mContentShown = false;
    private boolean mContentThumbnail = false;
    /**
     * Read by the render loop; stays 15 until setRequestRenderFramerate gets a positive value.
     */
    private volatile int mFramerate = 15;
    /**
     * String form of the last request list sent; starting at "[]" means an empty list is never
     * sent before a non-empty one.
     */
    private String mLastStreamRequest = "[]";

    private final Runnable mRenderRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof VideoCell) {
                    ((VideoCell) getChildAt(i)).requestRender();
                }
            }
            // The delay uses integer division, e.g. 15 fps gives 66 ms; the loop keeps reposting
            // itself until its callbacks are removed.
            postDelayed(this, 1000 / mFramerate);
        }
    };

    public VideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceLayoutListener(ForceLayoutListener listener) {
        mForceLayoutListener = listener;
    }

    public void setBGCellLayoutInfoListener(BGCellLayoutInfoListener listener) {
        mBGCellLayoutInfoListener = listener;
    }

    public void setContentModeListener(ContentModeListener listener) {
        mContentModeListener = listener;
    }

    public void setActionListener(UserActionListener listener) {
        mActionListener = listener;
    }

    /**
     * The activity; when it is a BaseActivity its service takes the stream requests.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setFrameCellClickListener(OnClickListener listener) {
        mFrameCellClickListener = listener;
    }

    public void setFrameCellLongClickListener(OnLongClickListener listener) {
        mFrameCellLongClickListener = listener;
    }

    public void setFrameCellDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mFrameCellDoubleTapListener = listener;
    }

    public void init() {
        mLocalCell = new VideoCell(true, getContext(), this);
        addView(mLocalCell);
        mContentCell = new ContentCell(getContext(), this);
        mContentCell.setVisibility(GONE);
        addView(mContentCell);
        arrange();
    }

    public void setLayoutStatus(CallActivity.LayoutStatus status) {
        mObserver = status == CallActivity.LayoutStatus.OBSERVER;
        arrange();
    }

    public void setLocalLayoutInfo(SDKLayoutInfo info) {
        mLocalCell.setLayoutInfo(info);
        arrange();
    }

    /**
     * Shows the layouts in their order; showContent puts the shared content big.
     */
    public void setLayoutInfo(List<SDKLayoutInfo> layoutInfos, boolean showContent) {
        // Unless the content is asked to be big, it stays a thumbnail while shown.
        mContentThumbnail = !showContent;
        List<VideoCell> cells = new ArrayList<VideoCell>();
        for (SDKLayoutInfo info : layoutInfos) {
            // A cell found here is taken out of mRemoteCells, so the cells left there afterwards
            // are the ones missing from the new list; a repeated remote ID gets a second, new
            // cell.
            VideoCell cell = findRemoteCell(info.getRemoteID());
            if (cell == null) {
                cell = new VideoCell(false, getContext(), this);
                addView(cell);
            } else {
                mRemoteCells.remove(cell);
            }
            cell.setLayoutInfo(info);
            cells.add(cell);
        }
        // Leftover cells belong to participants who are no longer in the layout.
        for (VideoCell gone : mRemoteCells) {
            removeView(gone);
        }
        mRemoteCells.clear();
        mRemoteCells.addAll(cells);
        // New cells were appended with addView, so thumbnail order follows when each cell was
        // first created, not the new list's order.
        arrange();
    }

    /**
     * Drops the cell of an invitee who left or was cancelled.
     */
    public void removeAddotherByLayoutInfo(SDKLayoutInfo layoutInfo) {
        VideoCell cell = findRemoteCell(layoutInfo.getRemoteID());
        if (cell != null) {
            mRemoteCells.remove(cell);
            removeView(cell);
            arrange();
        }
    }

    private VideoCell findRemoteCell(String remoteId) {
        for (VideoCell cell : mRemoteCells) {
            if (cell.getLayoutInfo().getRemoteID().equalsIgnoreCase(remoteId)) {
                return cell;
            }
        }
        return null;
    }

    public void setMuteLocalAudio(boolean mute) {
        SDKLayoutInfo info = mLocalCell.getLayoutInfo();
        if (info != null) {
            // The local info object is changed in place, then set again so the cell's overlays
            // follow; before setLocalLayoutInfo this does nothing.
            info.setAudioMute(mute);
            mLocalCell.setLayoutInfo(info);
        }
    }

    public void setMuteLocalVideo(boolean mute, SDKLayoutInfo.MuteReason reason) {
        SDKLayoutInfo info = mLocalCell.getLayoutInfo();
        if (info != null) {
            info.setVideoMute(mute);
            info.setVideoMuteReason(reason);
            mLocalCell.setLayoutInfo(info);
        }
    }

    /**
     * Audio only: the local preview shows the avatar and no remote video is asked for.
     */
    public void setAudioOnlyMode(boolean audioOnly) {
        SDKLayoutInfo info = mLocalCell.getLayoutInfo();
        if (info != null) {
            info.setAudioOnly(audioOnly);
            mLocalCell.setLayoutInfo(info);
        }
        // The layout pass that follows sends the stream requests again, now an empty list while
        // audio-only.
        requestLayout();
    }

    public void showCRXLoadingView() {
        mContentShown = true;
        mContentCell.setVisibility(VISIBLE);
        mContentCell.switchToLoadingState();
        arrange();
    }

    public void hideCRXView() {
        mContentShown = false;
        mContentCell.onDestroy();
        mContentCell.setVisibility(GONE);
        arrange();
    }

    /**
     * A decoded content frame, from any thread.
     */
    public void showContentBitmap(ContentFrame frame, Bitmap[][] slices) {
        // The bitmap is painted on the calling thread; only the state switch goes to the UI
        // thread.
        mContentCell.uploadBitmap(frame, slices);
        post(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread so a frame arriving after hideCRXView does not switch
                // the hidden cell to display.
                if (mContentShown) {
                    mContentCell.switchToDisplayState();
                }
            }
        });
    }

    public void setRequestRenderFramerate(int framerate) {
        // Zero or negative rates are ignored, which keeps the loop's 1000 / mFramerate from
        // dividing by zero.
        if (framerate > 0) {
            mFramerate = framerate;
        }
    }

    public void onResume() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof VideoCell) {
                ((VideoCell) getChildAt(i)).onResume();
            }
        }
        mContentCell.onResume();
        // Removing first keeps repeated onResume calls from running two render loops.
        removeCallbacks(mRenderRunnable);
        post(mRenderRunnable);
    }

    public void onPause() {
        // The loop is stopped before the GL views pause, so no render request reaches a paused
        // view.
        removeCallbacks(mRenderRunnable);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof VideoCell) {
                ((VideoCell) getChildAt(i)).onPause();
            }
        }
        mContentCell.onPause();
    }

    public void destroy() {
        removeCallbacks(mRenderRunnable);
        mContentCell.onDestroy();
        // mLocalCell and mContentCell still point at the removed views afterwards.
        removeAllViews();
        mRemoteCells.clear();
    }

    /**
     * Puts the dragged thumbnails back in their row.
     */
    public void moveThumbCellsToOriginal() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is animated back, including the main view, whose translation onLayout
            // also resets.
            getChildAt(i).animate().translationX(0).translationY(0);
        }
    }

    /**
     * Picks the main cell, reports it and lays the cells out again.
     */
    private void arrange() {
        // With no remote cell, or only invitees, the local preview is main; e.g. remotes [invitee
        // A, B] make B main.
        VideoCell main = mLocalCell;
        for (VideoCell cell : mRemoteCells) {
            if (cell.getLayoutInfo().getLayoutVideoState() != LayoutVideoState.kLayoutStateAddother) {
                main = cell;
                break;
            }
        }
        // The shared content replaces the chosen cell as main view only while shown big; the
        // chosen cell is still what gets reported below.
        mMainView = mContentShown && !mContentThumbnail ? mContentCell : main;
        // An observer sends no video.
        mLocalCell.setVisibility(mObserver && main != mLocalCell ? GONE : VISIBLE);
        if (mBGCellLayoutInfoListener != null) {
            mBGCellLayoutInfoListener.onChanged(main.getLayoutInfo());
        }
        // The measure and layout pass that follows is what places the cells and sends the stream
        // requests.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 1920-pixel-wide view gives 384x216 thumbnails, while the main view gets
        // the full size.
        int thumbWidth = width / THUMBNAIL_DIVISOR;
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean main = child == mMainView;
            child.measure(MeasureSpec.makeMeasureSpec(main ? width : thumbWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(main ? height : thumbWidth * 9 / 16, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int thumbWidth = width / THUMBNAIL_DIVISOR;
        int thumbHeight = thumbWidth * 9 / 16;
        // With 384-pixel thumbnails the margin is 19 pixels: the first thumbnail spans x 1517 to
        // 1901, the next 1114 to 1498.
        int margin = thumbWidth / 20;
        int right = width - margin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no slot, so the row closes up around them.
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mMainView) {
                child.layout(0, 0, width, height);
                // A dragged thumbnail that becomes the main view would otherwise keep its offset
                // and not fill the view.
                child.setTranslationX(0);
                child.setTranslationY(0);
                child.setTranslationZ(0);
            } else {
                child.layout(right - thumbWidth, height - margin - thumbHeight, right, height - margin);
                // Raises thumbnails above the main view.
                child.setTranslationZ(1);
                right -= thumbWidth + margin;
            }
        }
        // Runs on every layout pass; unchanged request lists are filtered out inside.
        requestVideoStreams(width, height, thumbWidth, thumbHeight);
    }

    /**
     * Asks the service for each remote picture at its cell's size, when that changed.
     */
    private void requestVideoStreams(int width, int height, int thumbWidth, int thumbHeight) {
        ArrayList<VideoStreamRequest> requests = new ArrayList<VideoStreamRequest>();
        SDKLayoutInfo local = mLocalCell.getLayoutInfo();
        // While the local side is audio-only the list stays empty, so every stream request is
        // withdrawn at once.
        if (local == null || !local.isAudioOnly()) {
            for (VideoCell cell : mRemoteCells) {
                SDKLayoutInfo info = cell.getLayoutInfo();
                // Invitees have no stream yet and get no request.
                if (info.getLayoutVideoState() != LayoutVideoState.kLayoutStateAddother) {
                    boolean main = cell == mMainView;
                    requests.add(new VideoStreamRequest(info.getParticipantId(), info.getDataSourceID(),
                            main ? width : thumbWidth, main ? height : thumbHeight,
                            main ? MAIN_FRAMERATE : THUMBNAIL_FRAMERATE));
                }
            }
        }
        IServiceAIDL service = mContext instanceof BaseActivity ? ((BaseActivity) mContext).getAIDLService() : null;
        // The comparison uses the list's string form, which joins each request's toString; with no
        // service nothing is recorded, so the next layout tries again.
        if (service == null || mLastStreamRequest.equals(requests.toString())) {
            return;
        }
        // Recorded before the call, so after a RemoteException the same list is not sent again
        // until the requests change.
        mLastStreamRequest = requests.toString();
        try {
            service.requestVideoStreams(requests);
        } catch (RemoteException e) {
            LogWriter.error("VideoGroupView, requestVideoStreams failed", e);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, VideoCell cell) {
        SDKLayoutInfo info = cell.getLayoutInfo();
        // Taps on the main view, on the local preview, on a cell without info and on invitees all
        // go to the frame cell click listener.
        if (cell == mMainView || cell == mLocalCell || info == null
                || info.getLayoutVideoState() == LayoutVideoState.kLayoutStateAddother) {
            if (mFrameCellClickListener != null) {
                mFrameCellClickListener.onClick(cell);
            }
        } else if (mMainView == mContentCell) {
            setContentThumbnail(true);
        } else if (mForceLayoutListener != null) {
            mForceLayoutListener.setForceLayout(info.getParticipantId());
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, ContentCell cell) {
        // A tap on the content thumbnail makes it big; a tap on the big content goes to the click
        // listener.
        if (cell != mMainView) {
            setContentThumbnail(false);
        } else if (mFrameCellClickListener != null) {
            mFrameCellClickListener.onClick(cell);
        }
        return true;
    }

    private void setContentThumbnail(boolean thumbnail) {
        mContentThumbnail = thumbnail;
        if (mContentModeListener != null) {
            mContentModeListener.setContentMode(thumbnail);
        }
        arrange();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mFrameCellLongClickListener != null) {
            mFrameCellLongClickListener.onLongClick(this);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, VideoCell cell) {
        // Double taps are handled only on the main view; false lets the video view treat the tap
        // otherwise.
        return cell == mMainView && mFrameCellDoubleTapListener != null && mFrameCellDoubleTapListener.onDoubleTap(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, VideoCell cell) {
        return drag(cell, distanceX, distanceY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, ContentCell cell) {
        return drag(cell, distanceX, distanceY);
    }

    private boolean drag(View cell, float distanceX, float distanceY) {
        // The main view never moves; false reports the drag as not handled.
        if (cell == mMainView) {
            return false;
        }
        // Offsets add up over drags and are cleared by moveThumbCellsToOriginal or when the cell
        // becomes main.
        cell.setTranslationX(cell.getTranslationX() + distanceX);
        cell.setTranslationY(cell.getTranslationY() + distanceY);
        return true;
    }

    @Override
    public void onShakeDone(VideoCell cell) {
    }

    @Override
    public void onCancelAddother(VideoCell cell) {
        if (mActionListener != null) {
            ArrayList<String> uris = new ArrayList<String>();
            // The cancelled invitee's remote ID goes as a one-element list under the cancel event
            // key.
            uris.add(cell.getLayoutInfo().getRemoteID());
            Bundle args = new Bundle();
            args.putStringArrayList(CallActivity.CALL_EVENT_CANCEL_ADDOTHER, uris);
            mActionListener.onUserAction(UserActionListener.USER_ACTION_CANCEL_ADDOTHER, args);
        }
    }
}
