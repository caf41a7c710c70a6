// Stand-in for the Tencent MTA analytics SDK's StatService (com.tencent.stat), which has no served
// artifact. Only the members the SDK calls. Nothing leaves the device: begin/end pairs are timed,
// and with StatConfig's debug switch on each event is written to logcat.
package com.tencent.stat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class StatService {
    private static final String TAG = "StatService";
    private static volatile int sessions = 0;
    private static final Map<String, Long> begins = new ConcurrentHashMap<String, Long>();

    /** False for a missing app key. */
    public static boolean startStatService(Context context, String key, String sdkVersion) {
        log("start, app key " + key + ", sdk " + sdkVersion);
        return key != null && key.length() > 0;
    }

    public static void startNewSession(Context context) {
        sessions++;
        log("session " + sessions);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties props) {
        log("event " + event + " " + props);
    }

    public static void trackCustomBeginKVEvent(Context context, String event, Properties props) {
        begins.put(event + props, SystemClock.elapsedRealtime());
        log("begin " + event + " " + props);
    }

    /** An end without its begin is logged with no duration. */
    public static void trackCustomEndKVEvent(Context context, String event, Properties props) {
        Long begin = begins.remove(event + props);
        log("end " + event + " " + props + (begin == null ? "" : ", " + (SystemClock.elapsedRealtime() - begin) + " ms"));
    }

    private static void log(String text) {
        if (StatConfig.debugEnable) {
            Log.d(TAG, text);
        }
    }
}
