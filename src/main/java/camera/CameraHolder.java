package camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.log.LogWriter;

import java.io.IOException;
import java.util.List;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * Owns the camera for a call. While a local video stream is requested (startFillBuffer), every
 * preview frame goes to NativeDataSourceManager under that stream's source id, at most at the
 * requested frame rate. The preview renders into an offscreen texture.
 */
public class CameraHolder {

    private Camera mCamera;
    private SurfaceTexture mPreviewTexture;
    private int mCameraId;

    private volatile String mSourceId;
    private int mWidth = 640, mHeight = 360, mFrameRate = 15;
    private int mPreviewWidth, mPreviewHeight;
    private volatile int mVideoRotation;
    private long mLastFrameTime;

    public CameraHolder(Context context) {
        // Starts with the front camera when there is one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
                break;
            }
        }
    }

    public int getCameraId() {
        return mCameraId;
    }

    /**
     * Opens the camera if it is not open and starts its preview.
     */
    public void requestCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
            mPreviewTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mPreviewTexture);
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    fillBuffer(data);
                }
            });
            startPreview();
        } catch (IOException | RuntimeException e) {
            LogWriter.error("CameraHolder, open camera " + mCameraId + " failed", e);
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }
    }

    /**
     * Opens the next camera in place of the current one; the callback runs once it is open.
     */
    public void switchCamera(CameraHelper.CameraSwitchCallback callback) {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            mCameraId = (mCameraId + 1) % count;
            if (mCamera != null) {
                releaseCamera();
                requestCamera();
            }
        }
        if (callback != null) {
            callback.onCameraOpen();
        }
    }

    /**
     * Starts handing preview frames to the requested local video source.
     */
    public void startFillBuffer(String sourceId, int width, int height, int frameRate) {
        LogWriter.info(String.format("CameraHolder, startFillBuffer, sourceId:%s, %dx%d@%d", sourceId, width, height, frameRate));
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mSourceId = sourceId;
        if (mCamera != null) {
            mCamera.stopPreview();
            startPreview();
        }
    }

    public void stopFillBuffer() {
        mSourceId = null;
    }

    public void setCameraDisplayOrientation(int displayDegree, int videoDegree) {
        mVideoRotation = videoDegree;
        if (mCamera != null) {
            mCamera.setDisplayOrientation(displayDegree);
        }
    }

    /**
     * Uses the supported preview size closest in area to the requested one.
     */
    private void startPreview() {
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs(s.width * s.height - mWidth * mHeight) < Math.abs(best.width * best.height - mWidth * mHeight)) {
                    best = s;
                }
            }
        }
        mPreviewWidth = best != null ? best.width : mWidth;
        mPreviewHeight = best != null ? best.height : mHeight;
        parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
        mCamera.setParameters(parameters);
        mCamera.startPreview();
    }

    private void fillBuffer(byte[] data) {
        String sourceId = mSourceId;
        long now = System.currentTimeMillis();
        if (sourceId == null || data == null || mFrameRate <= 0 || now - mLastFrameTime < 1000 / mFrameRate) {
            return;
        }
        mLastFrameTime = now;
        NativeDataSourceManager.putVideoData(sourceId, data, mPreviewWidth, mPreviewHeight, mVideoRotation);
    }
}
