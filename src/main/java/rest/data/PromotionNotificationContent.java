package rest.data;

/**
 * Business push message of subType 15: requestContent is a JSON list of Promotion.
 */
public class PromotionNotificationContent extends NoPersistentNotificationContent {
}
