package rest.data;

/**
 * A business push message with its content: requestContent (JSON text) or requestId, as the
 * subType decides.
 */
public class NoPersistentNotificationContent extends NonPersistentNotificationContent {
    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {
        private String requestContent;
        private String requestId;

        public String getRequestContent() {
            return requestContent;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
