package android.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package, so the SDK finds the host app's resources.
 * An unknown name gives 0. init must run first.
 */
public class ResourceUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return getId(name, "layout");
    }

    public static int getResIdID(String name) {
        return getId(name, "id");
    }

    public static int getResStringID(String name) {
        return getId(name, "string");
    }

    public static int getResDrawableID(String name) {
        return getId(name, "drawable");
    }

    public static int getResAnimID(String name) {
        return getId(name, "anim");
    }

    public static int getResColorID(String name) {
        return getId(name, "color");
    }

    public static int getResRawID(String name) {
        return getId(name, "raw");
    }
}
