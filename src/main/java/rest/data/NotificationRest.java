package rest.data;

/**
 * One pushed event: its type, its content as JSON text (parsed again by type) and its time.
 */
public class NotificationRest {
    private String type;
    private String content;
    private long timestamp;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
