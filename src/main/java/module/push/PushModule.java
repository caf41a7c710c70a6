/*
 * Keeps one WebSocket push connection open while the module is started and the network is up, and
 * routes traffic between that socket and the other modules. Module messages arriving through
 * onMessage(ModuleTag, Message) are queued to ModuleMSGProcessor, while client callbacks for
 * connect, disconnect and incoming data are reposted as messages to SocketMSGProcessor. The two
 * flags isWSActive and isConnecting hold the connection state, and startup and hasNetwork gate
 * every connect attempt. A lost connection is retried after a growing delay, and a timer-driven
 * ping/pong check forces a reconnect when no pong comes back in time.
 */
package module.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.log.LogWriter;
import android.os.Handler;
import android.os.Message;

import api.Msg;
import api.types.CallState;

import com.valvirex.android.api.types.NetworkState;
import com.valvirex.core.R;
import com.valvirex.core.util.CommonDef;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;

import module.base.IValvirexModule;
import module.base.IModuleContainer;
import module.base.ModuleTag;

import vulture.push.ws.ConnectorListener;
import vulture.push.ws.WebSocketClient;

public class PushModule implements IValvirexModule, ConnectorListener {

    private static final Logger LOGGER = Logger.getLogger(PushModule.class.getName());

    /**
     * Held weakly; only isAppOnTop reads it, to get the package name and the ActivityManager.
     */
    private WeakReference<Context> mContext;

    private IModuleContainer container;

    /**
     * startup is set by BS_START_PUSH and cleared by BS_STOP_PUSH, destroy and the kicked-out
     * branches; hasNetwork follows NW_CHANGED; tryConnect needs both true.
     */
    private boolean startup;
    private boolean hasNetwork;

    private URI uri;

    /**
     * Runs on kaPingTimer's thread. Instead of calling sendPing there, it addresses a BS_WS_PING
     * to this module through the container, and only while this app's activity is on top.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {


            if (isAppOnTop()) {
                Message msgPing = Message.obtain();
                msgPing.what = Msg.Business.BS_WS_PING;
                sendModuleMessage(ModuleTag.PUSH_MODULE, msgPing);
            }

        }


    };


    /**
     * Atomic because it is also read on Timer threads, by the pong check in sendPing.
     */
    private AtomicBoolean isWSActive = new AtomicBoolean(false);

    private WebSocketClient client;

    private Handler moduleHandler;

    private Handler socketHandler;

    /**
     * True from client.connect until a WS_ACTIVE or WS_INACTIVE is handled, or until disconnect
     * clears it; it blocks duplicate connect attempts.
     */
    private boolean isConnecting = false;

    /**
     * Count of consecutive failed connects, used by timeOfDelay to pick the wait; reset to zero
     * when WS_ACTIVE is handled.
     */
    private int retryCount = 0;

    private Runnable reTryJob;

    private CallState mCallState = CallState.CALL_STATE_IDLE;

    /**
     * Plain Handler used only for delayed retries and the delayed kicked-out notices.
     */
    private Handler handler;

    private Timer kaPingTimer, kaPongTimer;

    private int wsKeepAliveInterval = 30000;  //keep active time in milliseconds

    /**
     * Kept below wsKeepAliveInterval, 25000 against 30000 ms, so each pong check fires before the
     * next ping resets isTimeout.
     */
    private int wsKeepAliveTimeout = 25000;  // keep active times out in milliseconds

    private long pingTime = 0;

    /**
     * Set true at each ping and cleared by onPong only when the pong comes within
     * wsKeepAliveTimeout.
     */
    private boolean isTimeout = true;


    /**
     * The three Handlers bind to the calling thread's Looper, so the module must be built on a
     * thread that has one. The pinned trust manager is installed before the client is created.
     */
    public PushModule(Context ctx) {
        mContext = new WeakReference<Context>(ctx);

        WebSocketClient.setTrustManagers(new TrustManager[]{new VultureTrustManager()});

        moduleHandler = new Handler(new ModuleMSGProcessor());
        socketHandler = new Handler(new SocketMSGProcessor());
        handler = new Handler();

        client = new WebSocketClient();
        client.addListener(this);

        kaPingTimer = new Timer();
        kaPongTimer = new Timer();

        // Posted on handler for retries; every post is preceded by removeCallbacks, so at most one
        // retry is pending.
        reTryJob = new Runnable() {
            @Override
            public void run() {
                tryConnect();
            }
        };


        // The first run is 10 s after construction, then one every wsKeepAliveInterval.
        kaPingTimer.schedule(task, 10000, wsKeepAliveInterval);

    }

    /**
     * URI.create throws IllegalArgumentException on a malformed string; this does not connect, and
     * a later BS_START_PUSH replaces the value.
     */
    public void setUri(String uri) {
        this.uri = URI.create(uri);
    }

    /**
     * startup is cleared first so nothing still queued can start a new connect. Cancelled Timers
     * cannot be scheduled again, so the instance cannot be reused after this.
     */
    @Override
    public void destroy() {
        startup = false;
        handler.removeCallbacks(reTryJob);
        disconnect();
        kaPingTimer.cancel();
        kaPongTimer.cancel();
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.PUSH_MODULE;
    }

    @Override
    public void setContainer(IModuleContainer container) {
        this.container = container;
    }

    public boolean isWebSocketConnected() {
        return isWSActive();
    }

    public boolean isWSActive() {
        return isWSActive.get();
    }

    /**
     * Connects only when not already active or connecting and both startup and hasNetwork are
     * true; otherwise it just logs. The outcome arrives later as WS_ACTIVE or WS_INACTIVE on
     * socketHandler.
     */
    private void tryConnect() {
        if (isWSActive() || isConnecting) {
            LOGGER.info("Duplicated tryConnect has been called");
        } else {
            if (!startup || !hasNetwork) {
                LOGGER.info("tryConnect is called when startup is " + startup + ",  hasNetwork is " + hasNetwork);
            } else {
                isConnecting = true;
                client.connect(new AndroidSocketWriter(), uri, null);
            }
        }
    }

    /**
     * Clears both flags before the broadcast and client.disconnect(). The closed socket reports
     * nothing more, and its CONNECTED or DISCONNECTED still queued is dropped, so neither is taken
     * for the next connect attempt.
     */
    private void disconnect() {
        if (!isWSActive() && !isConnecting) {
            LOGGER.info("disconnect has been called when I am in DISCONNECTED");
        } else {
            isWSActive.set(false);

            isConnecting = false;
            Message msg = Message.obtain();
            msg.what = Msg.Push.WS_INACTIVE;

            broadcastModuleMessage(msg);

            client.disconnect();
            socketHandler.removeMessages(Msg.Push.WS_ACTIVE);
            socketHandler.removeMessages(Msg.Push.WS_INACTIVE);
        }
    }

    //  check whether current packagename is a the top.
    private boolean isAppOnTop() {
        // getRunningTasks(1) yields at most the top task; the result is true only when that task's
        // top activity is in this package, and false with a log when the list is null or empty.
        String packageName = mContext.get().getPackageName();
        ActivityManager manager = (ActivityManager) mContext.get().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
            ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(packageName)) {
                return true;
            }
        } else {
            LogWriter.info("checkrunning - failed to get  runningTaskInfo");
        }
        return false;
    }


    /**
     * Handles requests from other modules on moduleHandler's thread, including the pings and
     * reconnects this module sends to itself.
     */
    private class ModuleMSGProcessor implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {

            LOGGER.info("ModuleMSGProcessor.handleMessage, Msg what:" + message.what);

            int what = message.what;
            switch (what) {
                case Msg.Network.NW_CHANGED:
                    // obj must be a NetworkState; an active network triggers a connect attempt, an
                    // inactive one drops the socket.
                    NetworkState state = (NetworkState) message.obj;
                    if (state.isActive()) {
                        onNetworkActive();
                    } else {
                        onNetworkInactive();
                    }
                    break;
                // obj must be the URI to use; it replaces any value from setUri before connecting.
                case Msg.Business.BS_START_PUSH:
                    startup = true;
                    URI newUri = (URI) message.obj;
                    uri = newUri;
                    tryConnect();
                    break;
                case Msg.Push.WS_SIGNALING:
                    String payload = (String) message.obj;
                    client.sendMessage(WSCategoryHelper.WS_MESSAGE_SIGNALING, payload);
                    break;
                // Clearing startup and removing the pending retry first means no retry can reopen
                // the socket after the stop.
                case Msg.Business.BS_STOP_PUSH:
                    startup = false;
                    uri = null;
                    handler.removeCallbacks(reTryJob);
                    disconnect();
                    break;

                // Register and ack payloads are read from the Bundle under
                // CommonDef.getUniqueKey() and sent with category 3, the same value as
                // WS_MESSAGE_REAL_NOTIFICATION.
                case Msg.Business.BS_WS_REGISTER:
                    String versionInfos = message.getData().getString(CommonDef.getUniqueKey());
                    LOGGER.info("pushmodule hanle BS_WS_REGISTER, versionInfos = " + versionInfos);
                    client.sendMessage(3, versionInfos);
                    break;
                case Msg.Business.BS_WS_ACK:
                    String ack = message.getData().getString(CommonDef.getUniqueKey());
                    LOGGER.info("ack: " + ack);
                    client.sendMessage(3, ack);
                    break;
                case Msg.Business.BS_ECHO:
                    String autoTest = (String) message.obj;
                    client.sendMessage(WSCategoryHelper.WS_MESSAGE_ECHO, autoTest);
                    break;
                case Msg.Business.BS_WS_PING:
                    sendPing();
                    break;
                case Msg.Call.CA_CALL_STATE_CHANGED:
                    handleCallStateChange(message);
                    break;
                // disconnect must come first, because tryConnect refuses while the socket is still
                // active or connecting.
                case Msg.Business.BS_WS_RE_CONNECT:
                    disconnect();
                    tryConnect();
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }

    }

    /**
     * Turns client callbacks, reposted to socketHandler, into state changes, retries and dispatch
     * to other modules.
     */
    private class SocketMSGProcessor implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            LOGGER.info("SocketMSGProcessor.handleMessage, Msg what:" + msg.what);
            switch (msg.what) {
                case Msg.Push.WS_ACTIVE:
                    // A CONNECTED with no attempt in progress is logged and leaves retryCount and
                    // any pending retry as they were.
                    if (!isConnecting) {
                        LOGGER.severe("Push Module StateMachine error: receive CONNECTED, but I am not CONNECTING");
                        break;
                    } else {
                        if (!isWSActive()) {
                            isWSActive.set(true);
                            isConnecting = false;
                            broadcastModuleMessage(msg);
                            LOGGER.info("WS CONNECTED received!");
                        } else {
                            LOGGER.warning("Duplicated Socket Connected received");
                        }
                    }
                    // Reached on a first or duplicate CONNECTED; the success ends the backoff
                    // sequence.
                    retryCount = 0;
                    handler.removeCallbacks(reTryJob);
                    break;
                case Msg.Push.WS_INACTIVE:
                    LOGGER.info("WS DISCONNECTED received!");
                    // Already disconnected: the notice is still broadcast, but no retry is
                    // scheduled.
                    if (!isWSActive() && !isConnecting) {
                        broadcastModuleMessage(msg);
                        LOGGER.info("DISCONNECTED is received when I am in DISCONNECTED");
                        break;
                    }

                    isWSActive.set(false);
                    isConnecting = false;
                    broadcastModuleMessage(msg);

                    String obj = (String) msg.obj;
                    int errCode = msg.arg2;
                    // The invalid-key branch clears startup, which also skips the backoff block
                    // below. After 1000 ms it sends BUSINESS_MODULE a kicked-out message carrying
                    // a string resource in arg1 and the code in arg2.
                    if (errCode == 4003) {
                        LOGGER.info("WS INVALID SEC KEY received!");
                        startup = false;
                        handler.removeCallbacks(reTryJob);

                        final Message kickedOutMsg = Message.obtain();
                        kickedOutMsg.what = Msg.Push.WS_KICKED_OUT;
                        kickedOutMsg.arg1 = R.string.dialog_kicked_out_security_key_invalid;
                        kickedOutMsg.arg2 = errCode;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendModuleMessage(ModuleTag.BUSINESS_MODULE, kickedOutMsg);
                            }
                        }, 1000);

                    } else if (errCode == 4001) {
                        LOGGER.info("LOGIN FROM OTHER DEVICE received!");
                        startup = false;
                        handler.removeCallbacks(reTryJob);

                        final Message kickedOutMsg = Message.obtain();
                        kickedOutMsg.what = Msg.Push.WS_KICKED_OUT;
                        kickedOutMsg.arg1 = R.string.dialog_kicked_out_content;
                        kickedOutMsg.arg2 = errCode;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendModuleMessage(ModuleTag.BUSINESS_MODULE, kickedOutMsg);
                            }
                        }, 1000);

                    } else if (errCode == 2 && startup && hasNetwork) {
                        handler.removeCallbacks(reTryJob);
                        LOGGER.info("reconnect inmmediately");
                        handler.postDelayed(reTryJob, 0);
                        break;
                    }

                    // Backoff example: after a first failure retryCount becomes 1 and the retry
                    // runs in 2000 ms; the third failure in a row waits 10000 ms.
                    if (startup && hasNetwork) {
                        handler.removeCallbacks(reTryJob);
                        retryCount++;
                        long delay = timeOfDelay(retryCount);
                        LOGGER.info(String.format("delay %ds to retry connect websocket", delay));
                        handler.postDelayed(reTryJob, delay);
                    }
                    break;
                case Msg.Push.WS_MSG:
                    int category = msg.arg1;
                    String socketMessage = (String) msg.obj;
                    // Payloads containing "crypto" are dispatched but not logged.
                    if (socketMessage.indexOf("crypto") < 0) {
                        LOGGER.info("PushModule.onWSMessage, category(" + category + "), msg:" + socketMessage);
                    }

                    // Autotest payloads go to ACTIVITY_PROXY_MODULE with the category itself as
                    // the message code.
                    if (WSCategoryHelper.WS_MESSAGE_AUTOTEST == category) {
                        LOGGER.info(socketMessage + " will be handled by autotest: " + category);
                        Message autoTestMsg = Message.obtain();
                        autoTestMsg.what = category;
                        autoTestMsg.obj = socketMessage;
                        sendModuleMessage(ModuleTag.ACTIVITY_PROXY_MODULE, autoTestMsg);
                    } else {

                        // Other categories are looked up in WSCategoryHelper; categories with no
                        // target, echo among them, are logged and dropped.
                        ModuleTag moduleTag = WSCategoryHelper.getCategoryTarget(category);
                        int what = WSCategoryHelper.getCategoryWhat(category);
                        if (moduleTag != null) {
                            Message dispatchMsg = Message.obtain();
                            dispatchMsg.what = what;
                            dispatchMsg.obj = socketMessage;
                            sendModuleMessage(moduleTag, dispatchMsg);
                        } else {
                            LOGGER.log(Level.SEVERE, "ignore message because no module for code=" + category);
                        }
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Send a module message to the target module through the container.
     */
    private void sendModuleMessage(ModuleTag target, Message msg) {
        // setContainer must have been called first, since container is dereferenced here and in
        // broadcastModuleMessage.
        container.sendMessage(this.getModuleTag(), target, msg);
    }

    private void broadcastModuleMessage(Message msg) {
        container.broadcastMessage(this.getModuleTag(), msg);
    }

    /**
     * Connects once started (4000), so push comes back when the network returns.
     */
    private void onNetworkActive() {

        hasNetwork = true;
        tryConnect();
    }

    private void onNetworkInactive() {
        hasNetwork = false;
        disconnect();
    }


    private void handleCallStateChange(Message message) {
        // The Bundle key "state" must hold a serialized CallState.
        mCallState = (CallState) message.getData().getSerializable("state");
    }

    /**
     * Every module message is queued to moduleHandler, whatever its sender, so it is handled on
     * that Handler's thread.
     */
    @Override
    public void onMessage(ModuleTag from, Message message) {
        moduleHandler.sendMessage(message);

    }

    /**
     * Client callbacks only repost to socketHandler; the close code goes in arg2 and the reason
     * text in obj, which SocketMSGProcessor reads.
     */
    @Override
    public void onConnect() {

        Message msg = Message.obtain();
        msg.what = Msg.Push.WS_ACTIVE;
        socketHandler.sendMessage(msg);

    }

    @Override
    public void onDisconnect(int code, String message) {
        Message msg = Message.obtain();
        msg.what = Msg.Push.WS_INACTIVE;
        msg.obj = message;
        msg.arg2 = code;
        socketHandler.sendMessage(msg);

    }

    @Override
    public void onText(String text) {
    }

    @Override
    public void onMessage(int category, String msg) {
        Message message = Message.obtain();
        message.what = Msg.Push.WS_MSG;
        message.obj = msg;
        message.arg1 = category;
        socketHandler.sendMessage(message);

    }

    @Override
    public void onError(int code, String message) {
    }

    /**
     * Seconds to wait, returned in milliseconds: attempts 1 to 4 give 2000, 5000, 10000 and 20000,
     * and attempt 5 or later falls back to 10000.
     */
    private long timeOfDelay(int time) {
        long delay;
        switch (time) {
            case 1:
                delay = 2;
                break;
            case 2:
                delay = 5;
                break;

            case 3:
                delay = 10;
                break;
            case 4:
                delay = 20;
                break;


            default:
                delay = 10;
                break;
        }

        return delay * 1000;
    }

    /**
     * Silently drops a null message, or any message while the socket is not active.
     */
    public void sendATmsgtoWS(String message) {
        LOGGER.info("autotest send to web server msg: " + message);
        if (message != null && isWSActive())
            client.sendMessage(WSCategoryHelper.WS_MESSAGE_AUTOTEST, message);

    }


    /**
     * Only pings an active socket. It then schedules a one-shot check 25000 ms later that sends
     * BS_WS_RE_CONNECT to this module if no timely pong has cleared isTimeout and the socket is
     * still active.
     */
    private void sendPing() {
        if (isWSActive.get()) {
            pingTime = System.currentTimeMillis();

            LOGGER.info("client ready to send ping.");
            client.sendPing();
            isTimeout = true;

            kaPongTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isTimeout && isWSActive.get()) {
                        LOGGER.info("websocket keep-alive timeout, reconnect");
                        Message msgReconnect = Message.obtain();
                        msgReconnect.what = Msg.Business.BS_WS_RE_CONNECT;
                        sendModuleMessage(ModuleTag.PUSH_MODULE, msgReconnect);
                    }
                }
            }, wsKeepAliveTimeout);
        }
    }

    @Override
    public void onPong() {
        LOGGER.info("client pong received.");
        long pongTime = System.currentTimeMillis();
        // Example: a pong 20000 ms after the ping clears isTimeout; one at 26000 ms leaves it set,
        // so the pending check reconnects.
        if (pongTime - pingTime <= wsKeepAliveTimeout) {
            isTimeout = false;
        }
    }

}
