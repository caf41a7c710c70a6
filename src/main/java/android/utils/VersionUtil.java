package android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version from its package info.
 */
public class VersionUtil {

    /** "" for a null context or an unknown package (LogUtils.getVersion). */
    public static String getVersionName(Context context) {
        return LogUtils.getVersion(context);
    }

    /** 0 for an unknown package. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
