package android.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the current thread's Looper that holds its owner weakly, so a pending message does not
 * keep the owner alive. Messages that arrive after the owner is gone are dropped.
 */
public abstract class SafeHandler<T> extends Handler {
    private final WeakReference<T> ref;

    public SafeHandler(T ref) {
        this.ref = new WeakReference<T>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ref.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    public abstract void handleMessage(T ref, Message msg);
}
