package com.valvirex.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

/**
 * Debug panel listing the call's media statistics, one "key: value" line per entry. Starts
 * hidden; the toolbar shows and hides it.
 */
public class CallStatisticsView extends ScrollView {

    private static final String LAYOUT_STATISTICS = "layoutStatistics";

    private TextView mText;

    public CallStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(10);
        addView(mText);
        setVisibility(GONE);
    }

    /**
     * Every entry except the layout statistics, which the roster shows.
     */
    public void updateStatistics(Map<String, Object> statistics) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(statistics).entrySet()) {
            if (!LAYOUT_STATISTICS.equals(entry.getKey())) {
                text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        mText.setText(text);
    }

    /**
     * The decoded layout statistics (one block per participant), or nothing without statistics.
     */
    protected void showLayoutStatistics(Map<String, Object> statistics) {
        Object layout = statistics == null ? null : statistics.get(LAYOUT_STATISTICS);
        mText.setText(layout == null ? "" : String.valueOf(layout));
    }
}
