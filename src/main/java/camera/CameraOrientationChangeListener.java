/*
 * Callback that receives the new orientation value each time the orientation changes.
 */
package camera;

public interface CameraOrientationChangeListener {
	public void onChanged(int orientation);
}
