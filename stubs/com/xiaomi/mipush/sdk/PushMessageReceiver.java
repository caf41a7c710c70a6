// Stand-in for the Xiaomi MiPush client SDK's PushMessageReceiver (com.xiaomi.mipush.sdk), which
// has no served artifact. Whoever plays the push service (a test, the example) sends this receiver
// a plain broadcast, with any action, shaped as:
//   extra "kind" (String): "pass_through", "notification_arrived", "notification_clicked" or
//     "command_result"; any other kind is ignored.
//   for the three message kinds: extras "topic" and "alias" (String), and "extra" (a Bundle of
//     String values) that becomes MiPushMessage.getExtra(); a missing Bundle gives an empty map.
//   for "command_result": extras "command" (String, e.g. "register"), "arguments" (String
//     ArrayList, e.g. the registration id), "result_code" (long, 0 is success) and "reason" (String).
// onReceive turns the intent into the matching callback below.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if ("command_result".equals(kind)) {
            onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("arguments"), intent.getLongExtra("result_code", -1L),
                    intent.getStringExtra("reason")));
            return;
        }
        Map<String, String> extra = new HashMap<String, String>();
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extra.put(key, bundle.getString(key));
            }
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("topic"), intent.getStringExtra("alias"), extra);
        if ("pass_through".equals(kind)) {
            onReceivePassThroughMessage(context, message);
        } else if ("notification_arrived".equals(kind)) {
            onNotificationMessageArrived(context, message);
        } else if ("notification_clicked".equals(kind)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
