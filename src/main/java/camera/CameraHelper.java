/*
 * Couples a CameraHolder with an orientation listener built on that same holder, so callers open,
 * switch, stream from and release the camera through one object. requestCamera opens the camera,
 * then enables orientation tracking and applies the orientation. releaseCamera and destroy undo
 * this, and destroy also stops buffer filling first. Stream requests arrive as a Bundle whose
 * values are handed to the holder to start filling buffers.
 */
package camera;

import android.content.Context;
import android.log.LogWriter;
import android.os.Bundle;

public class CameraHelper{
	public static final String CALL_CAMERA ="com.valvirex.android.broadcast.camera";
	
	private CameraHolder mCameraHolder;

	private CameraOrientationListener mOrientationEventListener;
	
	public CameraHelper(Context context,CameraOrientationChangeListener orientationChangeListener){
		mCameraHolder = new CameraHolder(context);
		mOrientationEventListener = new CameraOrientationListener(context, mCameraHolder, orientationChangeListener);
	}
	
	public void requestCamera(){
		mCameraHolder.requestCamera();
		mOrientationEventListener.enable();
		// The orientation is applied only after the camera has been requested.
		mOrientationEventListener.setCameraOrientation();
	}
	
	public void releaseCamera(){
		mCameraHolder.releaseCamera();
		mOrientationEventListener.disable();
	}

	public void destroy(){
		// Buffer filling stops before the camera is released.
		mCameraHolder.stopFillBuffer();
		mCameraHolder.releaseCamera();
		mOrientationEventListener.disable();
	}

	public void switchCamera(final CameraSwitchCallback cb){
		mCameraHolder.switchCamera(new CameraSwitchCallback() {
			@Override
			public void onCameraOpen() {
				// The newly opened camera gets its orientation before the caller's callback runs,
				// and cb may be null.
				setCameraOrientation();
				if(cb != null){
					cb.onCameraOpen();
				}
			}
		});
	}
	
	public void setCameraOrientation(){
		mOrientationEventListener.setCameraOrientation();
	}
	
	public void handleStreamRequested(Bundle args) {
		String localSourceId = args.getString("sourceId");
		int localWidth = args.getInt("width");
		int localHeight = args.getInt("height");
		// The frame rate arrives as a float and the cast truncates it, so 29.97 becomes 29.
		int localFrameRate = (int) args.getFloat("framerate");
		
		LogWriter.info("CameraHelper, handleStreamRequested, localSourceId is:"+ localSourceId);
		mCameraHolder.startFillBuffer(localSourceId, localWidth, localHeight,
				localFrameRate);
	}

	public void handleStreamReleased() {
		mCameraHolder.stopFillBuffer();
	}
	
	
	public static interface CameraSwitchCallback{
		void onCameraOpen();
	}
}
