package com.valvirex.openapi.activity.call.view.svc;

import android.content.Context;

import com.valvirex.base.widget.ToastView;

/**
 * The rounded border laid over a call cell.
 */
public class CellRectView extends ToastView {

    public CellRectView(Context context) {
        super(context);
    }
}
