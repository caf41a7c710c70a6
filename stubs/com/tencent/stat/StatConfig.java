// Stand-in for the Tencent MTA analytics SDK's StatConfig (com.tencent.stat), which has no served
// artifact. Only the members the SDK calls: the two switches, kept for StatService.
package com.tencent.stat;

public class StatConfig {
    static volatile boolean debugEnable = false;
    static volatile boolean autoExceptionCaught = false;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    /** Recorded only: this stand-in reports no crashes. */
    public static void setAutoExceptionCaught(boolean caught) {
        autoExceptionCaught = caught;
    }
}
