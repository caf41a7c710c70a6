package android.utils;

import android.os.Looper;

/**
 * Reported by ANRWatchDog when a watched thread stops answering. Carries the main thread's stack
 * at the time of detection.
 */
public class ANRError extends Error {

    public ANRError() {
        super("Application Not Responding");
        setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
    }
}
