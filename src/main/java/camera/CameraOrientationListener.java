/*
 * Turns orientation-sensor callbacks into camera rotation updates. When the sensor reports a known
 * angle and the system auto-rotate setting is on, the current display rotation in degrees is
 * compared with lastOrientation, and only a change triggers setCameraOrientation. That method
 * derives a preview display degree and a video degree from the camera's mounting angle, its facing
 * and the display rotation. It hands the video degree to the optional listener, then passes both
 * degrees to the CameraHolder.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.log.LogWriter;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * OrientationEventListener to detect device orientation change.
 */
class CameraOrientationListener extends OrientationEventListener {
    /**
     * Last display rotation in degrees. It starts at ORIENTATION_UNKNOWN, which no result of
     * getDisplayRotation (0, 90, 180 or 270) equals, so the first qualifying event always
     * notifies.
     */
    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    private Context mContext;
    private CameraHolder mCameraHolder;
    /**
     * Optional; when null, only the CameraHolder is updated.
     */
    private CameraOrientationChangeListener mCustomerListener = null;

    public CameraOrientationListener(Context context, CameraHolder cameraHolder,
                                     CameraOrientationChangeListener customerListener) {
        super(context);
        this.mContext = context;
        this.mCameraHolder = cameraHolder;
        this.mCustomerListener = customerListener;
    }

    public void onOrientationChanged(int orientation) {
        // Handle screen rotation event. Calculate the right orientation on two conditions:
        // - User screen rotation is allowed.
        // - A rotation is detected. In order to avoid unnecessary change, we also check
        // if screen rotation angle changes.
        if (orientation != ORIENTATION_UNKNOWN) {
            // check if auto-rotate is allowed.
            int ret = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            // The sensor angle is only checked against ORIENTATION_UNKNOWN. The decision rests on
            // the display rotation, so small tilts within one display rotation send nothing. A
            // missing auto-rotate setting reads as 0, meaning off.
            if (ret == 1 && needNotification()) {
                setCameraOrientation();
            }
        }

    }

    /**
     * Check if a notification should be sent, and the last screen rotation angle should be
     * updated.
     */
    private boolean needNotification() {
        // Updates lastOrientation as a side effect, so a second call with the same display
        // rotation returns false.
        int rotation = getDisplayRotation(mContext);
        boolean needNotification = false;
        if (rotation != lastOrientation) {
            needNotification = true;
            lastOrientation = rotation;
        }
        return needNotification;
    }

    protected int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        // Maps Surface.ROTATION_* codes to degrees, e.g. ROTATION_90 gives 90; any other code is
        // treated as 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }

        return rotation;
    }

    protected int getCameraDisplayOrientationDegree(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If the lookup throws, the error is logged and the calculation goes on with whatever
        // fields info already holds.
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogWriter.error("Get camera info error.", e);
        }
        int rotation = getDisplayRotation(context);

        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: rotation is added, then the sum is negated because the preview is
            // mirrored. For example, mount 270 and rotation 0 give 270, then (360-270)%360 = 90.
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Back camera: rotation is subtracted, and the +360 keeps the value non-negative. For
            // example, mount 0 and rotation 270 give (0-270+360)%360 = 90.
            result = (info.orientation - rotation + 360) % 360;
        }
        return result;
    }

    protected int getCameraVideoOrientationDegree(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // Unlike the display method, the camera id comes from the holder rather than a
            // parameter.
            Camera.getCameraInfo(mCameraHolder.getCameraId(), info);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogWriter.error("Get camera info error.", e);
        }
        int rotation = getDisplayRotation(context);

        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // No mirror step is applied here. Mount 270 with rotation 0 gives a video degree of
            // 270, while the display degree for the same inputs is 90.
            result = (info.orientation + rotation) % 360;
        } else { // back-facing
            // Same value as the back-facing display degree, e.g. mount 90 and rotation 90 give
            // (360-90+90)%360 = 0.
            result = (360 - rotation + info.orientation) % 360;
        }
        return result;
    }

    /**
     * Set the display orientation according to the screen rotation.
     */
    public void setCameraOrientation() {
        int result = getCameraDisplayOrientationDegree(mContext, mCameraHolder.getCameraId());
        // Both degrees describe the holder's current camera, since each method reads the id from
        // mCameraHolder.
        int videoOrientation = getCameraVideoOrientationDegree(mContext);
        // The listener receives the video degree before the holder is updated with both degrees at
        // the end.
        if (mCustomerListener != null) {
            mCustomerListener.onChanged(videoOrientation);
        }
        LogWriter.info(String.format("CameraOrientationListener send orientation event, " +
                "displayDegree:%d, videoDegree:%d", result, videoOrientation));
        mCameraHolder.setCameraDisplayOrientation(result, videoOrientation);
    }
}
