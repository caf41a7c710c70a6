/*
 * Handles push SDK callbacks. Arrival and pass-through messages are logged. A click whose extras
 * contain a "key" value opens an activity carrying that key. Command results record the
 * registration ID, alias, account, topic or accept-time window, keeping the latest values on this
 * receiver instance. A successful register result is forwarded to the PushNotificationKeeper
 * singleton, which passes the ID on to whatever callback was registered there.
 */
package com.valvirex.openapi.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.log.LogWriter;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MipushMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private long mResultCode = -1L;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    /**
     * Log tag for the two-argument LogWriter.info and Log.v calls.
     */
    private String miPushTagString = "mipush";

    /**
     * Formats the current local time as month-day plus 12-hour clock time with no AM/PM marker; a
     * new formatter is created on each call.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogWriter.info(miPushTagString, "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogWriter.info("mipush onNotificationMessageClicked");
        // 点击逻辑处理
        if (!TextUtils.isEmpty(message.getTopic())) {
            // Topic takes priority: the alias is recorded only when the topic is empty.
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Map<String, String> extras = message.getExtra();
        // A click with no extras stops here, so nothing is launched.
        if (extras==null || extras.size() == 0){
            return;
        }
        String linkKey = extras.get("key");
        // Only a "key" extra triggers navigation; any other extras are ignored.
        if (linkKey != null){
            startWebViewActivityBylinkKey(context,linkKey);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogWriter.info(miPushTagString, "onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(miPushTagString, "onCommandResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing, so a command with zero or one
        // argument still reaches its branch.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success. A failure in a recognized command is ignored, and
            // getReason() is stored only for unrecognized commands.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // The keeper forwards the ID only if a callback has been registered with it.
                PushNotificationKeeper.getInstance().handleRegisterSuccess(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The accept-time window's start and end come from the first two arguments.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        } else {
            mReason = message.getReason();
        }
    }

    /**
     * Starts whatever activity handles the "intent.nemo.main.activity" action, passing the link
     * key as the key_link_Id extra. NEW_TASK is required when an activity is started from a
     * non-activity context such as a receiver's.
     */
    private void startWebViewActivityBylinkKey(Context context,String linkKey){
        Intent intent = new Intent("intent.nemo.main.activity");
        intent.putExtra("key_link_Id",linkKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed launch, for example one with no matching activity, is only logged so the click
        // callback does not throw; the key is logged either way.
        try {
            context.startActivity(intent);
        }catch (Exception e){
            LogWriter.info("ERROR "+e);
        }
        LogWriter.info("mipush link_key: "+linkKey);
    }
}
