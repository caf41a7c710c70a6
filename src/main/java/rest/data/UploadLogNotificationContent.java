package rest.data;

/**
 * Business push message of subType 2: the server asks for the logs, naming the request by
 * requestId.
 */
public class UploadLogNotificationContent extends NoPersistentNotificationContent {
}
