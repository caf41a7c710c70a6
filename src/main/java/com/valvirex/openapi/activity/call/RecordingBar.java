/*
 * Shows a recording indicator with an elapsed-time counter and a blinking icon. setRecordingState
 * drives it. STARTING shows the preparing text and resets the counter. ACTING starts two runnables
 * that repost themselves on their views' message queues. IDLE removes both runnables, hides the
 * bar and looks up a reason message. Everything runs on the UI thread through the views' post
 * queues.
 */
package com.valvirex.openapi.activity.call;

import android.content.Context;
import android.log.LogWriter;
import android.util.AttributeSet;
import android.utils.BaseUtils;
import android.utils.ResourceUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.types.RecordingState;

public class RecordingBar extends RelativeLayout {

    /**
     * Tick length in milliseconds; also the amount added to the counter on each tick.
     */
    private static final int TIMER_DELAYED = 1000;

    private static final int FLASH_ICON_DELAYED = 500;

    private TextView mRecordingTimerTextView;

    private RecordingState recordingState;

    private ImageView flashingView;

    /**
     * Elapsed time in milliseconds. It is reset only in STARTING, so entering ACTING again without
     * STARTING continues from the previous total.
     */
    long recordingDuration = 0;

    public RecordingBar(Context context) {
        super(context);
        initView();
    }

    public RecordingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        View.inflate(getContext(), ResourceUtils.getResLayoutID("conversation_recording_bar"), this);
        mRecordingTimerTextView = (TextView) findViewById(ResourceUtils.getResIdID("video_recording_timer"));
        flashingView = (ImageView) findViewById(ResourceUtils.getResIdID("video_recording_icon"));
    }

    private Runnable timerRunnable = new Runnable() {
        public void run() {

            // For example, after three ticks the counter is 3000, and that value goes to
            // formatDuration.
            recordingDuration += TIMER_DELAYED;
            mRecordingTimerTextView.setText(BaseUtils.formatDuration(recordingDuration));
            // Reposting from inside run keeps the timer going until stopRecording removes it.
            mRecordingTimerTextView.postDelayed(this, TIMER_DELAYED);

        }
    };

    private Runnable flashingViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Flips between visible and invisible every 500 ms, giving one full blink per second.
            flashingView.setVisibility(flashingView.getVisibility() == View.VISIBLE ? View.INVISIBLE
                    : View.VISIBLE);
            flashingView.postDelayed(this, FLASH_ICON_DELAYED);
        }
    };

    public void setVisible(boolean visible) {
        // INVISIBLE keeps the bar's layout space when it is hidden.
        this.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void startRecording() {
        setVisible(true);
        mRecordingTimerTextView.postDelayed(timerRunnable, TIMER_DELAYED);
        flashingView.postDelayed(flashingViewRunnable, FLASH_ICON_DELAYED);
    }

    private void stopRecording() {
        // removeCallbacks drops every pending posting of each runnable, so the loops end.
        mRecordingTimerTextView.removeCallbacks(timerRunnable);
        flashingView.removeCallbacks(flashingViewRunnable);
        setVisible(false);
    }

    private void showReason(String reason) {
        if (reason != null) {
            // The reason codes are matched case-insensitively. A null or unknown reason leaves the
            // id at -1.
            int msgId = -1;
            if (reason.equalsIgnoreCase("RECORD_REASON_LOCAL_SPACE_FULL")) {
                msgId = ResourceUtils.getResStringID("recording_text_stopped_nemo_no_space");
            } else if (reason.equalsIgnoreCase("RECORD_REASON_REMOTE_NO_NEMO")) {
                msgId = ResourceUtils.getResStringID("recording_text_stopped_no_nemo_exist");
            } else if (reason.equalsIgnoreCase("RECORD_REASON_EXPIRE")) {
                msgId = ResourceUtils.getResStringID("recording_text_stopped_expired");
            } else if (reason.equalsIgnoreCase("RECORD_REASON_ACCOUNT_NO_SPACE")) {
                msgId = ResourceUtils.getResStringID("recording_text_stopped_account_no_space");
            }
        }
    }

    public void setRecordingState(RecordingState recordingState, String reason) {
        LogWriter.info("reason " + reason);
        this.recordingState = recordingState;
        if (recordingState == RecordingState.RECORDING_STATE_ACTING) {
            startRecording();
        } else if (recordingState == RecordingState.RECORDING_STATE_IDLE) {
            stopRecording();
            showReason(reason);

        } else if (recordingState == RecordingState.RECORDING_STATE_STARTING) {
            // Passes a string resource id, which TextView resolves to its text.
            mRecordingTimerTextView.setText(ResourceUtils.getResStringID("recording_text_preparing"));
            setVisible(true);
            recordingDuration = 0;
        }
    }

    public RecordingState getRecordingState() {
        return recordingState;
    }

}
