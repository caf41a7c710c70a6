package com.valvirex.openapi.activity.call.view.svc;

import android.view.MotionEvent;

/**
 * Taps on a video view; true when the tap was handled.
 */
public interface OnMotionEventListener {

    boolean onDoubleTap(MotionEvent e);

    boolean onSingleTapConfirmed(MotionEvent e);
}
