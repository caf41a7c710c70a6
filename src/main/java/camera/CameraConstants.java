/*
 * Shared camera identifiers: integer indices for the primary and front-facing cameras, plus string
 * keys naming each camera and its muted state.
 */
package camera;

public class CameraConstants {
	 // Camera variables
    public static final int CAMERA_PRIMARY = 0;
    public static final int CAMERA_FRONT_FACING = 1;
    
    public static final String PRIMARY_CAMERA= "Primary_camera";
    public static final String FRONT_CAMERA="Front_camera";
    public static final String FRONT_CAMERA_MUTE = "Front_camera_Mute";
    public static final String PRIMARY_CAMERA_MUTE = "Primary_camera_Mute";
    
    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private CameraConstants(){};
}
