/*
 * Collects the device's identifiers and screen size once in init and keeps them in a static
 * DeviceInfo for the event reports; getDeviceInfo returns null until init has run.
 */
package android.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;

/**
 * Facts about this device, collected once by init for the event reports.
 */
public class DeviceInfoUtils {
    private static DeviceInfo deviceInfo;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The device id when the telephony service gives one (the IMEI), else Build.SERIAL.
        String sn = ValvirexOpenAPIImpl.getSerialNumber(context);
        // The IMEI is left empty when the id equals Build.SERIAL, meaning no telephony id was
        // found: an id "ABC" with Build.SERIAL "ABC" gives imei "" and sn "ABC".
        deviceInfo = new DeviceInfo(TextUtils.equals(sn, Build.SERIAL) ? "" : sn, sn, dm.widthPixels, dm.heightPixels);
    }

    /** Null before init. */
    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The manufacturer, model and OS values are read from Build on every call; the ids and the
     * screen size stay fixed from init.
     */
    public static class DeviceInfo {
        private final String imei;
        private final String sn;
        private final int screenWidth;
        private final int screenHeight;

        DeviceInfo(String imei, String sn, int screenWidth, int screenHeight) {
            this.imei = imei;
            this.sn = sn;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        public String getManufacturer() {
            return Build.MANUFACTURER;
        }

        public String getModel() {
            return Build.MODEL;
        }

        public String getOs() {
            return Build.VERSION.RELEASE;
        }

        public int getApi() {
            return Build.VERSION.SDK_INT;
        }

        public String getImei() {
            return imei;
        }

        public String getSn() {
            return sn;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }
    }
}
