package rest.data;

/**
 * Envelope of a business push message, read first for its subType only.
 */
public class NonPersistentNotificationContent {
    private int subType;

    public int getSubType() {
        return subType;
    }
}
