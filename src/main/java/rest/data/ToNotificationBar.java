package rest.data;

/**
 * One entry for the system notification bar: the text to show and the activity action a tap
 * opens.
 */
public class ToNotificationBar {
    private final String type;
    private final String content;
    private final String handlerActivity;

    public ToNotificationBar(String type, String content, String handlerActivity) {
        this.type = type;
        this.content = content;
        this.handlerActivity = handlerActivity;
    }

    public String getContent() {
        return content;
    }

    public String getHandlerActivity() {
        return handlerActivity;
    }
}
