/*
 * Maps WebSocket message categories to the module that should receive them and the message code to
 * use, for PushModule's incoming-message dispatch.
 */
package module.push;

import android.util.SparseArray;
import android.util.SparseIntArray;

import api.Msg;

import module.base.ModuleTag;

public class WSCategoryHelper {
    /**
     * Both maps are keyed by category; a category missing from mTargetMap has no receiving module.
     */
    private static final SparseArray<ModuleTag> mTargetMap;
    private static final SparseIntArray mWhatMap;

    public static final int WS_MESSAGE_ECHO = 0;
    public static final int WS_MESSAGE_SIGNALING = 1;
    public static final int WS_MESSAGE_BUSINESS = 2;
    public static final int WS_MESSAGE_REAL_NOTIFICATION = 3;
    public static final int WS_MESSAGE_BIND = 20;
    public static final int WS_MESSAGE_DEBUG = 200;
    /**
     * Not in either map; PushModule handles this category on its own path before any lookup.
     */
    public static final int WS_MESSAGE_AUTOTEST = 201;

    static {
        mTargetMap = new SparseArray<ModuleTag>();
        mWhatMap = new SparseIntArray();

        // Echo is given a null target on purpose, so echo replies are logged and dropped rather
        // than dispatched.
        mTargetMap.append(WS_MESSAGE_ECHO, null);
        mTargetMap.append(WS_MESSAGE_SIGNALING, ModuleTag.CALL_MODULE);
        mTargetMap.append(WS_MESSAGE_BUSINESS, ModuleTag.BUSINESS_MODULE);
        mTargetMap.append(WS_MESSAGE_REAL_NOTIFICATION, ModuleTag.BUSINESS_MODULE);
        mTargetMap.append(WS_MESSAGE_BIND, ModuleTag.BUSINESS_MODULE);
        mTargetMap.append(WS_MESSAGE_DEBUG, ModuleTag.BUSINESS_MODULE);

        mWhatMap.append(WS_MESSAGE_ECHO, Msg.Push.WS_DUMMY);
        mWhatMap.append(WS_MESSAGE_SIGNALING, Msg.Push.WS_SIGNALING);
        mWhatMap.append(WS_MESSAGE_BUSINESS, Msg.Push.WS_BUSINESS);
        mWhatMap.append(WS_MESSAGE_REAL_NOTIFICATION, Msg.Push.WS_REAL_NOTIFICATION);
        mWhatMap.append(WS_MESSAGE_BIND, Msg.Push.WS_BIND);
        mWhatMap.append(WS_MESSAGE_DEBUG, Msg.Push.WS_DUMMY);
    }

    /**
     * Returns null both for echo and for any category not listed, such as 201.
     */
    public static ModuleTag getCategoryTarget(int messageCategory) {
        return mTargetMap.get(messageCategory, null);
    }

    public static int getCategoryWhat(int messageCategory) {
        // Unlisted categories fall back to WS_DUMMY, the same code used for echo and debug.
        return mWhatMap.get(messageCategory, Msg.Push.WS_DUMMY);
    }
}
