/*
 * A ScrollView whose touch handling only notifies an optional listener, so the page can hide the
 * keyboard, and never consumes the touch itself.
 */
package com.valvirex.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 套在根布局的ScrollView, 用于页面没有滑动时将键盘隐藏
 */
public class NonScrollScrollView extends ScrollView {

    public NonScrollScrollView(Context context) {
        super(context);
    }

    public NonScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private HideKeyboardListener hideKeyboardListener;

    public void setHideKeyboardListener(HideKeyboardListener hideKeyboardListener) {
        this.hideKeyboardListener = hideKeyboardListener;
    }

    public interface HideKeyboardListener {
        void onKeyboardHide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener set, the touch is still ignored.
        if(hideKeyboardListener != null){
            hideKeyboardListener.onKeyboardHide();
        }
        // Returning false without calling super skips ScrollView's own touch handling, so this
        // method does not scroll the view.
        return false;
    }
}
