package api.types;

/**
 * Builds the privilege value of a device or room list query.
 */
public class UriPrivilege {

    /** Combines privilege flags (each a power of two) into one bit mask, e.g. (4, 8, 2) gives 14. */
    public static int getPrivilege(int... flags) {
        int privilege = 0;
        for (int flag : flags) {
            privilege |= flag;
        }
        return privilege;
    }
}
