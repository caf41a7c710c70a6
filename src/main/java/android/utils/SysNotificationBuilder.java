package android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

import vulture.utils.R;

/**
 * Static helper that posts a single system notification. Instances carry no state.
 */
public class SysNotificationBuilder {
    public SysNotificationBuilder() {
    }

    /**
     * Builder notification API
     * @param context system context
     * @param title notification title
     * @param content notification content
     * @param when notification occur time
     * @param silent notification is silent
     * @param notificationID notification ID
     * @param handlerActivity notification handler activity
     */
    public static void build(Context context, String title, String content,
                                   long when, boolean silent, int notificationID,
                                   String handlerActivity) {
        // set notification title, using default title if title is not set
        if (title == null || title.length() <= 0) {
            // An empty title also falls back to the resource title, not only null.
            title = context.getResources().getString(R.string.notification_title);
        }

        // set notification occur time, using System.currentTimeMillis() if not set
        if (when <= 0) {
            when = System.currentTimeMillis();
        }

        // set notification silent
        int defaults = Notification.DEFAULT_LIGHTS;
        // Silent drops the default lights, and getBuilder then attaches no sound either.
        if (silent) {
            defaults = 0;
        }

        PendingIntent intent;
        // set notification handler activity, using default handler activity if not set
        if (handlerActivity == null) {
            intent = getIntent(context);
        } else {
            intent = getIntent(context, handlerActivity);
        }

        // call notification API
        exec(context, title, content, when, defaults, notificationID, intent);
    }

    // builder notification
    private static void exec(Context context, String title, String content, long when,
                             int defaults, int notificationID, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = getBuilder(
                context, title, content, when, defaults, pendingIntent);

        // Posting again with the same notificationID replaces the earlier notification rather than
        // adding one.
        notificationManager.notify(notificationID, builder.getNotification());
    }

    // get Android system notification builder
    private static Notification.Builder getBuilder(
            Context context, String title, String content, long when, int defaults,
            PendingIntent pendingIntent) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(content);
        builder.setDefaults(defaults);
        // a silent notification comes with no defaults
        if (defaults != 0) {
            builder.setSound(Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + R.raw.notification));
        }

        // The notification is dismissed once the user taps it.
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(when);
        return builder;
    }

    // get notification handler activity
    private static PendingIntent getIntent(Context context) {
        // The intent targets the class of the given context, so it only opens an activity when
        // that context is one.
        Intent intent = new Intent(context, context.getClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code gives each PendingIntent its own identity, so FLAG_UPDATE_CURRENT
        // does not overwrite the intent of an earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    // get a customized activity as a notication handler activity
    private static PendingIntent getIntent(Context context, String handlerActivity) {
        // handlerActivity is used as an intent action string, not as a class name.
        Intent intent = new Intent(handlerActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }
}
