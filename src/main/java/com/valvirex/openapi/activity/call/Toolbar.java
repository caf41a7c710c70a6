/*
 * Builds the call control bar in code from three stacked rows: a hidden prompt row, a hidden
 * far-end camera row and a scrolling main row. Every button is stored in one SparseArray keyed by
 * its action code, so taps, setters and updateButtons all reach buttons by code. A tap goes
 * through onClick, which may swap a two-state code for its opposite and attach a Bundle, and then
 * through send to the UserActionListener. Until setActionListener is called, taps change local
 * state but send nothing. The visibility of talk buttons is recomputed each time layoutStatus or
 * publicNemo changes.
 */
package com.valvirex.openapi.activity.call;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import api.types.RecordingState;

import com.valvirex.base.widget.CallRosterView;
import com.valvirex.base.widget.CallStatisticsView;

/**
 * The in-call control bar, built in code. Each button sends its UserActionListener code and
 * carries that code as its tag (two-state buttons carry the first one: start recording, show
 * statistics, show roster), so findViewWithTag(code) finds it. A button's state shows as
 * selected. The far-end camera buttons step on a tap, turn while held and stop on release. The bar
 * starts hidden; CallActivity shows it and hides it after 7 s without touch.
 */
public class Toolbar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    /**
     * Buttons shown only outside observer mode; observer mode shows portrait and talk instead.
     */
    private static final int[] TALK_BUTTONS = {UserActionListener.USER_ACTION_MUTE,
            UserActionListener.USER_ACTION_MUTE_VIDEO, UserActionListener.USER_ACTION_SWITCH_CAMERA,
            UserActionListener.USER_ACTION_SPEAKER_MODE, UserActionListener.USER_ACTION_AUDIO_ONLY,
            UserActionListener.USER_ACTION_START_RECORDING, UserActionListener.USER_ACTION_CAPTURE,
            UserActionListener.USER_ACTION_CLICK_BUZZER, UserActionListener.USER_ACTION_CLICK_ADD_OTHER};

    /**
     * Receives every action code; while null, send drops the codes.
     */
    private UserActionListener actionListener;
    private CallStatisticsView statisticsView;
    private CallRosterView rosterView;
    /**
     * Every button, keyed by its action code. show and the setters call get(code) on it, so each
     * code they use must have been added in initView.
     */
    private final SparseArray<Button> buttons = new SparseArray<Button>();
    private LinearLayout topArea;
    private LinearLayout feccArea;

    /**
     * Last state reported through setRecordingState; it decides whether the record button sends
     * start or stop.
     */
    private boolean recording = false;
    /**
     * Flipped locally on each tap, before CallActivity has acted on it.
     */
    private boolean audioOnly = false;
    /**
     * Starts true, so the speaker is taken as on; the button is selected while the speaker is off.
     */
    private boolean speakerOn = true;
    private boolean publicNemo = false;
    /**
     * Set by a long press so that the release that follows sends a stop; after a plain tap it
     * stays false and the release sends nothing.
     */
    private boolean feccTurning = false;
    /**
     * Null until setLayoutStatus is called; null counts as not observer, so the talk buttons show
     * at first.
     */
    private CallActivity.LayoutStatus layoutStatus;

    public Toolbar(Context context) {
        super(context);
        initView();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        // Rows stack in the order they are added, so the prompt row sits above the camera row and
        // the main row.
        topArea = addRow(this);
        addButton(topArea, UserActionListener.USER_ACTION_CLICK_ENABLE_VOICE, "Enable voice");
        topArea.setVisibility(GONE);

        feccArea = addRow(this);
        addButton(feccArea, UserActionListener.USER_ACTION_FECC_STEP_LEFT, "Left");
        addButton(feccArea, UserActionListener.USER_ACTION_FECC_STEP_RIGHT, "Right");
        addButton(feccArea, UserActionListener.USER_ACTION_FECC_STEP_UP, "Up");
        addButton(feccArea, UserActionListener.USER_ACTION_FECC_STEP_DOWN, "Down");
        // Only the four camera buttons get long-press and touch handling. They also keep the click
        // listener from addButton, so a short tap sends the step code.
        for (int i = 0; i < feccArea.getChildCount(); i++) {
            feccArea.getChildAt(i).setOnLongClickListener(this);
            feccArea.getChildAt(i).setOnTouchListener(this);
        }
        feccArea.setVisibility(GONE);

        // The main row sits in a HorizontalScrollView so its sixteen buttons can scroll when they
        // don't fit.
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        addView(scroll);
        LinearLayout main = addRow(scroll);
        addButton(main, UserActionListener.USER_ACTION_HANGUP, "Hang up");
        addButton(main, UserActionListener.USER_ACTION_MUTE, "Mic");
        addButton(main, UserActionListener.USER_ACTION_MUTE_VIDEO, "Camera");
        addButton(main, UserActionListener.USER_ACTION_SWITCH_CAMERA, "Switch camera");
        addButton(main, UserActionListener.USER_ACTION_SPEAKER_MODE, "Speaker");
        addButton(main, UserActionListener.USER_ACTION_AUDIO_ONLY, "Audio only");
        addButton(main, UserActionListener.USER_ACTION_START_RECORDING, "Record");
        addButton(main, UserActionListener.USER_ACTION_CAPTURE, "Snapshot");
        addButton(main, UserActionListener.USER_ACTION_CLICK_BUZZER, "Buzzer");
        addButton(main, UserActionListener.USER_ACTION_CLICK_ADD_OTHER, "Add");
        addButton(main, UserActionListener.USER_ACTION_SWITCH_TALK, "Talk");
        addButton(main, UserActionListener.USER_ACTION_SWITCH_VERTICAL, "Portrait");
        addButton(main, UserActionListener.USER_ACTION_CLICK_MINIMIZE, "Minimize");
        addButton(main, UserActionListener.DEBUG_STATISTICS_SHOW, "Statistics");
        addButton(main, UserActionListener.DEBUG_ROSTER_SHOW, "Roster");
        addButton(main, UserActionListener.DEBUG_SAVE_DUMP, "Dump");
        // Runs with layoutStatus still null, which gives the non-observer set.
        updateButtons();
        // Stays hidden until setVisible(true).
        setVisibility(GONE);
    }

    private LinearLayout addRow(ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        parent.addView(row);
        return row;
    }

    private void addButton(LinearLayout row, int code, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        // The code is boxed to an Integer; onClick, onLongClick and onTouch cast it back.
        button.setTag(code);
        button.setOnClickListener(this);
        row.addView(button);
        buttons.put(code, button);
    }

    private void show(int code, boolean show) {
        // The code must have been added by addButton, since get returns null for any other code.
        buttons.get(code).setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Observer mode offers only talk, portrait, minimise and hang-up; a public Nemo can't be
     * recorded, rung or joined by others.
     */
    private void updateButtons() {
        // Any status other than OBSERVER, including null, counts as talk mode.
        boolean observer = layoutStatus == CallActivity.LayoutStatus.OBSERVER;
        for (int code : TALK_BUTTONS) {
            show(code, !observer);
        }
        show(UserActionListener.USER_ACTION_SWITCH_TALK, observer);
        show(UserActionListener.USER_ACTION_SWITCH_VERTICAL, observer);
        // This runs after the loop so it overrides talk-mode visibility; once publicNemo is
        // cleared, the next update's loop shows these buttons again.
        if (publicNemo) {
            show(UserActionListener.USER_ACTION_START_RECORDING, false);
            show(UserActionListener.USER_ACTION_CLICK_BUZZER, false);
            show(UserActionListener.USER_ACTION_CLICK_ADD_OTHER, false);
        }
    }

    @Override
    public void onClick(View v) {
        int code = (Integer) v.getTag();
        Bundle args = null;
        switch (code) {
            case UserActionListener.USER_ACTION_START_RECORDING:
                // Example: after setRecordingState reported RECORDING_STATE_ACTING, a tap on
                // Record sends USER_ACTION_STOP_RECORDING instead of start.
                if (recording) {
                    code = UserActionListener.USER_ACTION_STOP_RECORDING;
                }
                break;
            case UserActionListener.DEBUG_STATISTICS_SHOW:
                // toggle flips the panel first, so a panel that was shown ends hidden and the hide
                // code is sent. The panel must have been given through initStatisticsController.
                if (!toggle(statisticsView)) {
                    code = UserActionListener.DEBUG_STATISTICS_HIDE;
                }
                break;
            case UserActionListener.DEBUG_ROSTER_SHOW:
                // Same as statistics, for the panel given through initRosterController.
                if (!toggle(rosterView)) {
                    code = UserActionListener.DEBUG_ROSTER_HIDE;
                }
                break;
            // These three stay disabled until CallActivity has carried them out.
            case UserActionListener.USER_ACTION_SWITCH_CAMERA:
                v.setEnabled(false);
                break;
            case UserActionListener.USER_ACTION_AUDIO_ONLY:
                // The new value is shown at once, and the Bundle carries it under the key read by
                // the receiver.
                audioOnly = !audioOnly;
                v.setSelected(audioOnly);
                v.setEnabled(false);
                args = new Bundle();
                args.putBoolean("key_call_audio_only_flag", audioOnly);
                break;
            case UserActionListener.USER_ACTION_SPEAKER_MODE:
                speakerOn = !speakerOn;
                // Selected means the speaker is off, the reverse of the audio-only button.
                v.setSelected(!speakerOn);
                v.setEnabled(false);
                args = new Bundle();
                args.putBoolean("key_call_speaker_mode_flag", speakerOn);
                break;
            default:
                break;
        }
        // Codes not changed above are sent as tagged, e.g. hang-up or the camera step codes.
        send(code, args);
    }

    /**
     * A held far-end camera button turns the camera until it is released.
     */
    @Override
    public boolean onLongClick(View v) {
        int code = (Integer) v.getTag();
        // Set before sending so that the release on this button sends a stop.
        feccTurning = true;
        switch (code) {
            case UserActionListener.USER_ACTION_FECC_STEP_LEFT:
                send(UserActionListener.USER_ACTION_FECC_LEFT, null);
                break;
            case UserActionListener.USER_ACTION_FECC_STEP_RIGHT:
                send(UserActionListener.USER_ACTION_FECC_RIGHT, null);
                break;
            case UserActionListener.USER_ACTION_FECC_STEP_UP:
                send(UserActionListener.USER_ACTION_FECC_UP, null);
                break;
            // The default case covers step down, the only other button with this listener.
            default:
                send(UserActionListener.USER_ACTION_FECC_DOWN, null);
                break;
        }
        // Returning true consumes the long press, so no click, and no step code, follows on
        // release.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Example: holding Left and releasing sends FECC_STOP, while holding Up and releasing
        // sends FECC_UP_DOWN_STOP. CANCEL stops too, so a drag off the button doesn't leave the
        // camera turning.
        if (feccTurning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            feccTurning = false;
            int code = (Integer) v.getTag();
            boolean pan = code == UserActionListener.USER_ACTION_FECC_STEP_LEFT
                    || code == UserActionListener.USER_ACTION_FECC_STEP_RIGHT;
            send(pan ? UserActionListener.USER_ACTION_FECC_STOP : UserActionListener.USER_ACTION_FECC_UP_DOWN_STOP, null);
        }
        // Returning false lets the button go on detecting clicks and long presses.
        return false;
    }

    private void send(int code, Bundle args) {
        if (actionListener != null) {
            actionListener.onUserAction(code, args);
        }
    }

    /**
     * Shows a hidden panel or hides a shown one; true when it is now shown.
     */
    private boolean toggle(View panel) {
        // Any state other than VISIBLE, INVISIBLE included, counts as hidden.
        boolean show = panel.getVisibility() != VISIBLE;
        panel.setVisibility(show ? VISIBLE : GONE);
        return show;
    }

    public void setActionListener(UserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void initStatisticsController(CallStatisticsView view) {
        statisticsView = view;
    }

    public void initRosterController(CallRosterView view) {
        rosterView = view;
    }

    public CallStatisticsView getStatisticsView() {
        return statisticsView;
    }

    public CallRosterView getRosterView() {
        return rosterView;
    }

    public void setPublicNemo(boolean publicNemo) {
        this.publicNemo = publicNemo;
        // Recomputed at once, so the buttons follow the new value.
        updateButtons();
    }

    public void setLayoutStatus(CallActivity.LayoutStatus status) {
        layoutStatus = status;
        updateButtons();
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean getVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The "enable voice" prompt shown after howling was detected.
     */
    public void setTopAreaVisible(boolean visible) {
        topArea.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRecordingState(RecordingState state) {
        // A recording that is still starting counts as recording, so a tap then sends stop. Every
        // other state counts as not recording.
        recording = state == RecordingState.RECORDING_STATE_STARTING || state == RecordingState.RECORDING_STATE_ACTING;
        buttons.get(UserActionListener.USER_ACTION_START_RECORDING).setSelected(recording);
    }

    public boolean isRecording() {
        return recording;
    }

    public void setMuteState(boolean mute) {
        buttons.get(UserActionListener.USER_ACTION_MUTE).setSelected(mute);
    }

    public boolean getMuteState() {
        // The mute state lives only in the button's selected flag; there is no separate field.
        return buttons.get(UserActionListener.USER_ACTION_MUTE).isSelected();
    }

    public void setMuteVideoState(boolean mute) {
        buttons.get(UserActionListener.USER_ACTION_MUTE_VIDEO).setSelected(mute);
    }

    public boolean getMuteVideoState() {
        return buttons.get(UserActionListener.USER_ACTION_MUTE_VIDEO).isSelected();
    }

    public void setBuzzerState(boolean on) {
        buttons.get(UserActionListener.USER_ACTION_CLICK_BUZZER).setSelected(on);
    }

    public boolean getBuzzerState() {
        return buttons.get(UserActionListener.USER_ACTION_CLICK_BUZZER).isSelected();
    }

    public void setBuzzerButtonEnable(boolean enable) {
        buttons.get(UserActionListener.USER_ACTION_CLICK_BUZZER).setEnabled(enable);
    }

    public void setFECCButtonVisible(boolean visible) {
        feccArea.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Hides the buttons for each axis the far-end camera can't move. The row's own visibility is
     * set separately through setFECCButtonVisible.
     */
    public void setFeccTiltControl(boolean horizontal, boolean vertical) {
        show(UserActionListener.USER_ACTION_FECC_STEP_LEFT, horizontal);
        show(UserActionListener.USER_ACTION_FECC_STEP_RIGHT, horizontal);
        show(UserActionListener.USER_ACTION_FECC_STEP_UP, vertical);
        show(UserActionListener.USER_ACTION_FECC_STEP_DOWN, vertical);
    }

    public void setRecordButtonEnable(boolean enable) {
        buttons.get(UserActionListener.USER_ACTION_START_RECORDING).setEnabled(enable);
    }

    public void setSwitchCameraButtonEnable(boolean enable) {
        buttons.get(UserActionListener.USER_ACTION_SWITCH_CAMERA).setEnabled(enable);
    }

    /**
     * The camera switch is done; the button can be used again.
     */
    public void setSwitchCameraEnable() {
        // Re-enables the button that onClick disabled when the switch was tapped.
        setSwitchCameraButtonEnable(true);
    }

    public void setCaptureButtonEnable(boolean enable) {
        buttons.get(UserActionListener.USER_ACTION_CAPTURE).setEnabled(enable);
    }

    public void setAudioOnlyButtonEnable(boolean enable) {
        buttons.get(UserActionListener.USER_ACTION_AUDIO_ONLY).setEnabled(enable);
    }

    public void setSwitchSpeakerButtonEnable(boolean enable) {
        buttons.get(UserActionListener.USER_ACTION_SPEAKER_MODE).setEnabled(enable);
    }

    public void setAddotherButtonEnable(boolean enable) {
        buttons.get(UserActionListener.USER_ACTION_CLICK_ADD_OTHER).setEnabled(enable);
    }

    /**
     * Hides the bar and its debug panels.
     */
    public void destroy() {
        // Only hides views; the listener and panel references are kept.
        setVisible(false);
        if (statisticsView != null) {
            statisticsView.setVisibility(GONE);
        }
        if (rosterView != null) {
            rosterView.setVisibility(GONE);
        }
    }
}
