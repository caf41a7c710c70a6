package com.valvirex.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Map;

/**
 * Debug panel showing who is in the call's layout, from the statistics' layout part. Starts
 * hidden; the toolbar shows and hides it.
 */
public class CallRosterView extends CallStatisticsView {

    public CallRosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * statistics may be null (no statistics yet): the panel is then cleared.
     */
    public void updateRoster(Map<String, Object> statistics) {
        showLayoutStatistics(statistics);
    }
}
