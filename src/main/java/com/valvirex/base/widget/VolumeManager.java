/*
 * Turns volume keys and slide gestures into writes to one AudioManager stream, and shows the
 * result on a single indicator view. Key presses step the stream index by one within its range,
 * while a slide sets an absolute index. Every path ends in showIndicator, which redraws the view
 * and restarts one shared hide timer posted on the view itself, so only the last change decides
 * when the indicator disappears. mMuted is the only state kept here: onVolumeMute sets it, and the
 * first unmuting path clears it and notifies the callback.
 */
package com.valvirex.base.widget;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Call volume from the volume keys or a slide. Each change shows the indicator view for a moment
 * with the level in percent (as progress or as text). The speaker mute is set by the caller;
 * bringing the volume back (volume up, unmute, slide) ends it through MuteCallback.
 */
public class VolumeManager implements VolumeRequester {

    /**
     * Milliseconds the indicator stays up after the last change; each new change restarts the
     * count.
     */
    private static final int INDICATOR_TIME = 1500;

    public interface MuteCallback {
        void muteChanged(boolean mute);
    }

    private final AudioManager mAudioManager;
    private final View mIndicator;
    private final int mStreamType;
    private MuteCallback mMuteCallback;
    /**
     * Mirrors the caller's speaker mute; while true, volume down shows 0 instead of the stream
     * level.
     */
    private boolean mMuted = false;

    /**
     * A single instance, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private final Runnable mHideIndicator = new Runnable() {
        @Override
        public void run() {
            mIndicator.setVisibility(View.GONE);
        }
    };

    public VolumeManager(Context context, View indicator, int streamType) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mIndicator = indicator;
        mStreamType = streamType;
    }

    public void setMuteCallback(MuteCallback callback) {
        mMuteCallback = callback;
    }

    public void onVolumeUp() {
        step(1);
        // Volume up counts as unmuting, and onVolumeUnmute also redraws the indicator, so no
        // separate show is needed here.
        onVolumeUnmute();
    }

    public void onVolumeDown() {
        step(-1);
        // Volume down leaves a mute in place and keeps the indicator at 0.
        showIndicator(mMuted ? 0 : level());
    }

    /**
     * The caller has muted the speaker; the indicator shows 0.
     */
    public void onVolumeMute() {
        mMuted = true;
        showIndicator(0);
    }

    public void onVolumeUnmute() {
        // The callback fires only on the muted-to-unmuted change, so repeated unmutes notify once.
        if (mMuted) {
            mMuted = false;
            if (mMuteCallback != null) {
                mMuteCallback.muteChanged(false);
            }
        }
        showIndicator(level());
    }

    @Override
    public void onVolumeSlide(float percent) {
        // percent is a fraction of the maximum index: 0.5 with a max of 7 gives 3.5, which rounds
        // to index 4. Flags 0 ask for no system volume UI.
        mAudioManager.setStreamVolume(mStreamType, Math.round(percent * mAudioManager.getStreamMaxVolume(mStreamType)), 0);
        onVolumeUnmute();
    }

    @Override
    public void onVolumeSlideEnd() {
        // Cancels the pending hide and hides at once, so the indicator goes away when the slide
        // ends rather than 1.5 s later.
        mIndicator.removeCallbacks(mHideIndicator);
        mHideIndicator.run();
    }

    private void step(int delta) {
        int volume = mAudioManager.getStreamVolume(mStreamType) + delta;
        // Clamped to 0..max: at index 0, a step of -1 stays at 0.
        mAudioManager.setStreamVolume(mStreamType, Math.max(0, Math.min(volume, mAudioManager.getStreamMaxVolume(mStreamType))), 0);
    }

    private int level() {
        int max = mAudioManager.getStreamMaxVolume(mStreamType);
        // Integer percent, truncated: index 5 of 7 gives 500 / 7 = 71. A max of 0 yields 0 instead
        // of dividing by zero.
        return max > 0 ? 100 * mAudioManager.getStreamVolume(mStreamType) / max : 0;
    }

    private void showIndicator(int percent) {
        // Only a ProgressBar or a TextView shows the number; any other view type is just shown and
        // hidden.
        if (mIndicator instanceof ProgressBar) {
            ((ProgressBar) mIndicator).setProgress(percent);
        } else if (mIndicator instanceof TextView) {
            ((TextView) mIndicator).setText(percent + "%");
        }
        mIndicator.setVisibility(View.VISIBLE);
        // Removing before posting restarts the 1.5 s count on every change.
        mIndicator.removeCallbacks(mHideIndicator);
        mIndicator.postDelayed(mHideIndicator, INDICATOR_TIME);
    }
}
