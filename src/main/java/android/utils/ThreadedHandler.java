/*
 * Handler that runs its messages on its own HandlerThread; create starts that thread before
 * building the handler, because the constructor needs the thread's looper, and stop ends the
 * thread's loop.
 */
package android.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

public class ThreadedHandler extends Handler{
    private HandlerThread thread;

    /**
     * The thread must already be started, or getLooper has no looper to return.
     */
    public ThreadedHandler(HandlerThread thread, Callback callback) {
        super(thread.getLooper(), callback);
        this.thread = thread;
    }

    public static ThreadedHandler create(String name, int priority, Handler.Callback callback){
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return new ThreadedHandler(thread, callback);
    }

    public void stop(){
        // quitSafely on API 19 and up lets the messages already due run first; quit drops them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stopAboveApi18();
        } else {
            thread.quit();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void stopAboveApi18() {
        thread.quitSafely();
    }
}
