package rest.data.po;

/**
 * A user added to or removed from a circle in a NEMO_CIRCLE_CHANGE event: the same as
 * NemoCircleAuthDevice, with a picture where the nemo has an avatar.
 */
public class NemoCircleAuthUser extends NemoCircleAuthDevice {
    private String picture;

    public String getPicture() {
        return picture;
    }
}
