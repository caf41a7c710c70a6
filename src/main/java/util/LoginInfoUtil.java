package util;

import android.content.Context;

/**
 * Keeps the application context for the stored login information.
 */
public class LoginInfoUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
