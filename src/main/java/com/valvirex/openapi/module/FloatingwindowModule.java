/*
 * Shows the remote call video in a small overlay window drawn above other apps. Container messages
 * go to FloatingProcessor: a disconnected call state hides the window, and a layout change binds
 * the first layout to the single VideoCell. setFloatingWindowVisiable attaches or detaches that
 * cell through WindowManager and starts or stops a Handler-driven render loop. A tap on the cell
 * reopens CallActivity and hides the overlay, and dragging moves the window by updating the shared
 * layout params.
 */
package com.valvirex.openapi.module;

import android.content.Context;
import android.content.Intent;
import android.log.LogWriter;
import android.os.Handler;
import android.os.Message;
import android.utils.SafeHandler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import api.Msg;
import api.media.SDKLayoutInfo;
import api.types.CallState;

import com.valvirex.openapi.activity.call.CallActivity;
import com.valvirex.openapi.activity.call.view.svc.VideoCell;

import java.util.ArrayList;
import java.util.Locale;

import module.base.IValvirexModule;
import module.base.IModuleContainer;
import module.base.ModuleTag;

public class FloatingwindowModule implements IValvirexModule {

    private static final String TAG = "FloatingwindowModule";

    private IModuleContainer container;

    private WindowManager mWindowManager;

    /**
     * Set up once in the constructor. onScroll then changes x and y in place and applies them with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    private VideoCell mVideoCell;

    /**
     * Made with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the module, and the render loop runs there too.
     */
    private Handler handler = new Handler();

    private Context mContext;

    /**
     * Tracks whether the cell is attached, so removeView is called only for a cell that addView
     * actually attached.
     */
    private boolean isAddToWindow = false;

    /**
     * Re-posts itself through requestRender(true). Each run renders a frame and schedules the next
     * one 1000 / 15 = 66 ms later (integer division), about 15 frames a second, until
     * requestRender(false) is called.
     */
    private Runnable requestRenderRunnable = new Runnable() {
        public void run() {
            if (mVideoCell != null) {
                mVideoCell.requestRender();
            }
            requestRender(true);
        }
    };

    private Handler mFloatingProcessor = new FloatingProcessor(this);

    private CallExtCallback mCallExtCallback;

    public void setCallExtCallback (CallExtCallback callback) {
        this.mCallExtCallback = callback;
    }

    private void resumeCall () {
        Intent intent = new Intent(mContext, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public FloatingwindowModule(Context context) {
        // One VideoCell is created up front and reused for every show and hide.
        mVideoCell = new VideoCell(false, context, new SimpleCellEventListener());
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 设置window type
        params.width = 320;
        params.height = 240;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        // 设置flag
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.FLOATING_WINDOW_MODULE;
    }

    @Override
    public void onMessage(ModuleTag from, Message message) {

        // Handled later on the processor's thread rather than inside onMessage.
        mFloatingProcessor.sendMessage(message);
    }

    @Override
    public void setContainer(IModuleContainer container) {
        this.container = container;        
    }

    @Override
    public void destroy() {
        // Hides the overlay and stops the render loop.
        setFloatingWindowVisiable(false);
    }

    public void handleCallStateChanged(int callIndex, CallState callState, String reason) {
        LogWriter.info(String.format(Locale.US, "%s CallActivity->handleCallStateChanged, callIndex:%d, callState is: %s", TAG, callIndex, callState));
        // Only CALL_STATE_DISCONNECTED acts here; every other state leaves the window as it is.
        switch (callState) {
            case CALL_STATE_DISCONNECTED:
                setFloatingWindowVisiable(false);
                break;        
            default:
                break;
        }
    }

    public void handleLayoutChanged (ArrayList<SDKLayoutInfo> layoutInfos) {
        // Only the first layout is used and an empty list is ignored. A null list, which the
        // processor passes on when "layoutInfos" is missing, throws here.
        if (layoutInfos.size() > 0) {
            updateRemoteVideoCellInfo(layoutInfos.get(0));
        }
    }

    private void requestRender (boolean request) {
        // Clears every pending callback on this handler before anything else, so repeated calls
        // never run two render loops at once. This handler serves only that loop.
        handler.removeCallbacksAndMessages(null);
        if (request) {
            handler.postDelayed(requestRenderRunnable, 1000 / 15);
        }
    }
    
    private VideoCell updateRemoteVideoCellInfo(SDKLayoutInfo layoutInfo) {
        LogWriter.info(TAG, "createLocalCell, layoutInfo:" + layoutInfo);
        mVideoCell.setLayoutInfo(layoutInfo);
        mVideoCell.bringToFront();
        return mVideoCell;
    }

    private void addToWindowManager(VideoCell cellView) {
        // Precondition: the cell must not already be attached, since this path does not check
        // isAddToWindow before calling addView.
        mWindowManager.addView(cellView, params);
        isAddToWindow = true;
    }

    private void removeFromWindowManager(VideoCell cellView) {
        if (cellView != null && isAddToWindow) {
            mWindowManager.removeView(cellView);
            isAddToWindow = false;
        }
    }
    public void setFloatingWindowVisiable(boolean visible) {
        if(visible) {
            // The cell is resumed and rendering starts before the view is attached to the window.
            mVideoCell.onResume();
            requestRender(true);
            mVideoCell.setVisibility(View.VISIBLE);
            addToWindowManager(mVideoCell);
        }else {
            mVideoCell.onPause();
            requestRender(false);
            mVideoCell.setVisibility(View.INVISIBLE);
            removeFromWindowManager(mVideoCell);
        }
    }

    public void callExtActivityCallback() {
        // Optional. Nothing happens until setCallExtCallback has supplied a callback.
        if (mCallExtCallback != null)
            mCallExtCallback.startExtActivity();
    }

    private final static class FloatingProcessor extends SafeHandler<FloatingwindowModule> {

        private FloatingProcessor(FloatingwindowModule ref) {
            super(ref);
        }

        @Override
        public void handleMessage(FloatingwindowModule ref, Message msg) {
            LogWriter.info(String.format(Locale.US, "%s handleMessage, msg.what:%d, msg.obj:%s", TAG, msg.what, msg.obj));
            switch (msg.what) {
                case Msg.Call.CA_CALL_STATE_CHANGED:

                    // Reads the bundle keys "state", "callIndex" and "reason" that a
                    // CA_CALL_STATE_CHANGED message must carry.
                    CallState callState = (CallState) msg.getData().getSerializable("state");
                    int index = msg.getData().getInt("callIndex");
                    String reason = msg.getData().getString("reason");
                    ref.handleCallStateChanged(index, callState, reason);
                    break;

                case Msg.Call.CA_LAYOUT_CHANGED:

                    ArrayList<SDKLayoutInfo> layoutInfos = msg.getData().getParcelableArrayList("layoutInfos");
                    ref.handleLayoutChanged(layoutInfos);
                    break;
                default:
            }
        }

    }

    private class SimpleCellEventListener implements VideoCell.OnCellEventListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e, VideoCell cell) {
            // Reopens CallActivity first, then detaches the overlay.
            resumeCall();
            setFloatingWindowVisiable(false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            
        }

        @Override
        public boolean onDoubleTap(MotionEvent e, VideoCell cell) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, VideoCell cell) {
            // The compound += narrows the float sum to int, so any fraction of a pixel is dropped
            // on each scroll event.
            params.x += distanceX;
            params.y += distanceY;
            mWindowManager.updateViewLayout(cell, params);
            return true;
        }

        @Override
        public void onShakeDone(VideoCell cell) {

        }

        @Override
        public void onCancelAddother(VideoCell cell) {
            
        }
    }

    /**
     * Lets a caller hook the start of another activity. It is invoked only through
     * callExtActivityCallback.
     */
    public interface CallExtCallback {
        void startExtActivity();
    }
}
