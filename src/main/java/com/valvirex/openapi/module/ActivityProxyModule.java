/*
 * Routes messages from the module container for the app. An incoming-call message opens
 * CallActivity directly, whether or not a MessageProxy was supplied. Every other message goes to
 * the MessageProxy when one exists. Four message kinds are also copied to a SafeHandler, which
 * records push-connection state and posts system notifications; without a proxy, those messages
 * are only logged. For an incoming call, the remote URI type decides whether the caller is
 * described as a device or a user, and the intent carries whether the app was in the foreground.
 */
package com.valvirex.openapi.module;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.log.LogWriter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.utils.BaseUtils;
import android.utils.ResourceUtils;
import android.utils.SafeHandler;
import android.utils.SysNotificationBuilder;

import api.Msg;
import api.app.DeviceType;
import api.intent.CallIntent;
import api.preferences.DebuggingPreferences;
import api.types.CallInfo;
import api.types.RemoteUri;

import com.valvirex.openapi.activity.call.CallActivity;

import java.util.List;

import module.base.IValvirexModule;
import module.base.IModuleContainer;
import module.base.ModuleTag;

import rest.data.ToNotificationBar;
import rest.data.UserDevice;
import rest.data.UserProfile;

public class ActivityProxyModule implements IValvirexModule {

    private IModuleContainer container;

    private MessageProxy mProxy;

    private Context mContext;

    private Handler handler;

    /**
     * Seeded from the current time cut down to int, then incremented by send2NotificationBar for
     * each notification posted.
     */
    private int notificationId = (int) System.currentTimeMillis();

    public ActivityProxyModule(MessageProxy proxy, Context context) {
        mProxy = proxy;
        mContext = context;
        // Messages forwarded here are handled later through the SafeHandler, not inside onMessage.
        handler = new ActivityProxyModuleSafeHandler(this);
    }

    /**
     * @return true in foreground
     */
    private boolean isRunningForeground () {
        // Compares the package of the top activity in the most recent task with this app's
        // package. getRunningTasks(1) returns at most one task.
        String packageName = mContext.getPackageName();

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        // With no task information the app counts as background, which later sets callFromBg to
        // true.
        if (runningTaskInfo == null || runningTaskInfo.isEmpty()) {
            return false;
        }

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        if (componentInfo.getPackageName().equals(packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.ACTIVITY_PROXY_MODULE;
    }

    @Override
    public void onMessage(ModuleTag from, Message message) {

        // Incoming calls are handled first, so a call still opens CallActivity when mProxy is
        // null.
        if (message.what == Msg.Call.CA_INCOMING_CALL) {
            handleIncomingCall(message);
        } else if (mProxy != null) {

            if (message.what == Msg.Push.WS_ACTIVE
                    || message.what == Msg.Push.WS_INACTIVE || 
                    message.what == Msg.Business.BS_REAL_NOTIFICATION
                    || message.what == Msg.Business.BS_REAL_TO_NOTIFICATION_BAR) {
                // A copy is queued because the original is passed straight to the proxy on the
                // next step. A Message already waiting in a queue cannot be sent again.
                // BS_REAL_NOTIFICATION is copied too, but the handler's switch ignores it.
                Message m = Message.obtain(message);
                handler.sendMessage(m);
            }
            // The proxy receives every non-call message, including the four that were also copied
            // to the handler.
            mProxy.onMessage(message);
        } else {
            LogWriter.warn("did not find any message proxy to handle:" + message.what);
        }
    }

    private void handleIncomingCall(Message msg) {
        // Reads the bundle keys "callInfo", "callIndex" and "isSvcOrHard". A missing callIndex
        // reads as 0 and a missing isSvcOrHard as false.
        CallInfo callInfo = (CallInfo) msg.getData().getSerializable("callInfo");
        int callIndex = msg.getData().getInt("callIndex");
        boolean isSvcOrHard = msg.getData().getBoolean("isSvcOrHard", false);
        showCallActivity(callIndex, callInfo, isSvcOrHard);
    }

    private void showCallActivity(int callIndex, CallInfo callInfo, boolean isSvcOrHard) {
        try {
            // All steps sit inside the try. A null callInfo or a URI that fails to parse ends in
            // the catch, which logs the error and starts no activity.
            RemoteUri remoteURI = new RemoteUri(callInfo.getRemoteURI());

            UserProfile comingUser = null;
            UserDevice comingDevice = null;
            // HARD and NEMONO callers become a UserDevice and any other type becomes a
            // UserProfile, so exactly one of the two is non-null. The URI value is parsed to a
            // long with -1 passed as the fallback.
            if (remoteURI.getRemoteType() == DeviceType.HARD || remoteURI.getRemoteType() == DeviceType.NEMONO) {
                comingDevice = new UserDevice();
                comingDevice.setId(BaseUtils.toLong(remoteURI.getUriValue(), -1));
                comingDevice.setDisplayName(callInfo.getRemoteName());
            } else {
                comingUser = new UserProfile();
                comingUser.setId(BaseUtils.toLong(remoteURI.getUriValue(), -1));
                comingUser.setDisplayName(callInfo.getRemoteName());
            }

            boolean isRunningForeground = isRunningForeground();


            Intent intent = new Intent(mContext, CallActivity.class);

            CallIntent.putExtra(intent, "intent.action.call.incoming_call", comingUser, comingDevice,
                    callInfo.getPeerType(), callInfo.getCallMode(), remoteURI, "", "app_contact");

            // Needed because mContext is not an Activity, and starting an activity from a
            // non-Activity Context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("callIndex", callIndex);
            // True when the app was not in the foreground as this method checked it, for example
            // when no task info was returned.
            intent.putExtra("callFromBg", !isRunningForeground);
            intent.putExtra("isSvcOrHard", isSvcOrHard);
            intent.putExtra("remoteName",callInfo.getRemoteName());
            LogWriter.info(String
                    .format("MainTabActivity -> showCallActivity will start activity, intent.action: %s", intent.getAction()));
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogWriter.error("MainTabActivity -> showCallActivity exception", e);
        }
    }

    @Override
    public void setContainer(IModuleContainer container) {
        this.container = container;        
    }

    @Override
    public void destroy() {
        
    }
    
    /**
     * Receives every container message except incoming calls, on the thread that called onMessage.
     */
    public interface MessageProxy {
        public void onMessage (Message msg);
    }

    /**
     * Receives the module as ref. Only WS_ACTIVE, WS_INACTIVE and BS_REAL_TO_NOTIFICATION_BAR have
     * effects here.
     */
    static class ActivityProxyModuleSafeHandler extends SafeHandler<ActivityProxyModule> {

        public ActivityProxyModuleSafeHandler(ActivityProxyModule ref) {
            super(ref);
        }

        @Override
        public void handleMessage(ActivityProxyModule ref, Message msg) {
            switch (msg.what) {
                case Msg.Push.WS_ACTIVE:
                    ref.onWebsocketConnection(true);
                    break;
                case Msg.Push.WS_INACTIVE:
                    ref.onWebsocketConnection(false);
                    break;
                case Msg.Business.BS_REAL_TO_NOTIFICATION_BAR:
                    ref.onRealNotification(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private void onWebsocketConnection(boolean hasConnection) {
        if(mContext != null) {
            // Records whether the push connection is up: true for WS_ACTIVE, false for
            // WS_INACTIVE.
            DebuggingPreferences preferences = new DebuggingPreferences(mContext);
            preferences.setPushModuleActive(hasConnection);
        }
    }

    private void onRealNotification(Object obj) {
        // Unchecked cast: obj must be a List<ToNotificationBar>, otherwise a ClassCastException is
        // thrown on the handler thread. A null or empty list posts nothing.
        List<ToNotificationBar> notices = (List<ToNotificationBar>) obj;
        if (notices != null && notices.size() > 0) {
            for (ToNotificationBar notice : notices) {
                // On Xiaomi devices a notice is posted only when the model starts with "201" or
                // "HM 1". Other Xiaomi models get no notification. Any exception in that check is
                // swallowed, and devices from other makers always get the notification.
                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    try {
                        if (Build.MODEL.startsWith("201") || Build.MODEL.startsWith("HM 1")) {
                            send2NotificationBar(notice);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    send2NotificationBar(notice);
                }
            }
        }
    }

    /**
     * @param notice
     */
    private void send2NotificationBar(ToNotificationBar notice) {
        // The id counts up from the time the module was made, truncated to int, so successive
        // notifications, even in the same millisecond, get different ids and do not replace one
        // another. The title comes from the app_name string resource.
        SysNotificationBuilder.build(mContext, mContext.getResources().getString(ResourceUtils.getResStringID("app_name")),
                notice.getContent(), 0, false, notificationId++, notice.getHandlerActivity());
    }    
}
