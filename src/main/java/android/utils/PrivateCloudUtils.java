package android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The private cloud address. Private cloud mode is on exactly while a non-empty address is set.
 * Usable before init (Uris reads it in its static initialiser): the mode is then off. init loads
 * the address saved by an earlier run; later changes are saved.
 */
public class PrivateCloudUtils {
    private static final String KEY_ADDRESS = "private_cloud_address";
    private static SharedPreferences prefs;
    private static volatile String address = "";

    public static void init(Context ctx) {
        prefs = ctx.getSharedPreferences("private_cloud", Context.MODE_PRIVATE);
        address = prefs.getString(KEY_ADDRESS, "");
    }

    public static void setPrivateCloudAddress(String addr) {
        address = addr == null ? "" : addr;
        if (prefs != null) {
            prefs.edit().putString(KEY_ADDRESS, address).apply();
        }
    }

    public static boolean isPrivateCloudMode() {
        return address.length() > 0;
    }

    public static String getPrivateCloudAddress() {
        return address;
    }
}
