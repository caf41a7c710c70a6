package android.utils;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * a util class can get sysProperties
 * such as: {"ro.build.version.sdk", "ro.build.version.incremental","ro.build.display.id"......}
 */

public class SystemProperties {

    private SystemProperties() {
    }

    /**
     * Get the value for the given key.
     *
     * @return the value, or null if it can't be read
     */
    public static String get(String key) {
        // The platform's android.os.SystemProperties is reached by reflection. Any reflection
        // failure is swallowed and yields null.
        String ret = null;
        try {
            ClassLoader cl = SystemProperties.class.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");

            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[]{String.class};
            @SuppressWarnings("unchecked")
            Method get = systemPropertiesClass.getMethod("get", paramTypes);

            //Parameters
            Object[] params = new Object[]{key};
            // The receiver argument is ignored because the invoked get is static.
            Object v = get.invoke(systemPropertiesClass, params);
            if (null != v) {
                ret = v.toString();
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        }
        return ret;
    }

    /**
     * Get the value for the given key.
     *
     * @return the value parsed as an int, or def if the value is empty
     */
    public static int getInt(String key, int def) {
        int ret = def;
        String v = SystemProperties.get(key);
        if (!TextUtils.isEmpty(v)) {
            // Only null or empty falls back to def. Other non-numeric text reaches parseInt and
            // throws NumberFormatException to the caller.
            ret = Integer.parseInt(v);
        }
        return ret;
    }

    /**
     * Get the value for the given key.
     *
     * @return the value, or def if the value is empty
     */
    public static String getString(String key, String def) {
        String v = get(key);
        // Both null and an empty string give def.
        return !TextUtils.isEmpty(v) ? v : def;
    }
}
