package module.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;

import com.valvirex.core.R;
import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.service.ServiceAIDLImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import module.base.IModuleContainer;
import module.base.IValvirexModule;
import module.base.ModuleTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import testsupport.TestEnv;

/** The push connection of a signed-in service, as its bound clients see it. */
@RunWith(RobolectricTestRunner.class)
public class PushModuleTest {

    final TestEnv.Inbox inbox = new TestEnv.Inbox();
    IServiceAIDL service;

    /** Signs the service in as this cloud user and waits until its push socket is up. */
    void login(final long id) throws Exception {
        TestEnv.cloud().addUser(id, "key-" + id);
        service = TestEnv.bindService();
        service.registerCallback(inbox.messenger);
        service.initLoginResponse(ValvirexOpenAPIHelper.generateLoginResponse(new User(id, "key-" + id, "Ann", "", ""), false));
        waitFor("push of " + id + " up", id, true);
    }

    void waitFor(String what, final long id, final boolean connected) throws Exception {
        TestEnv.waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestEnv.cloud().isConnected(id) == connected;
            }
        });
    }

    int count(int what) {
        int n = 0;
        for (Message m : inbox.messages) {
            n += m.what == what ? 1 : 0;
        }
        return n;
    }

    @Test
    public void connectsAfterLoginAndBroadcasts1000() throws Exception {
        login(47201);
        inbox.await(1000);
    }

    /** NetworkModule's 2000 on each connectivity change drops the socket and, with the network back, reconnects it. */
    @Test
    public void comesBackAfterTheNetworkDropsAndReturns() throws Exception {
        login(47202);
        inbox.await(1000);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("push down", 47202, false);
        inbox.await(1001);
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("push back", 47202, true);
        TestEnv.waitFor("second 1000", new Callable<Boolean>() {
            public Boolean call() {
                return count(1000) == 2;
            }
        });
    }

    /** Destroying the service (Robolectric destroys it once its one client, the SDK, unbinds) closes its push connection. */
    @Test
    public void destroyedServiceClosesItsPush() throws Exception {
        TestEnv.cloud().addUser(9381, "key-9381");
        ValvirexOpenAPIImpl sdk = TestEnv.initSdk(null, true);
        sdk.getAIDLService().initLoginResponse(ValvirexOpenAPIHelper.generateLoginResponse(new User(9381, "key-9381", "Ann", "", ""), false));
        waitFor("push of 9381 up", 9381, true);
        Field conn = ValvirexOpenAPIImpl.class.getDeclaredField("servConn");
        conn.setAccessible(true);
        RuntimeEnvironment.getApplication().unbindService((ServiceConnection) conn.get(sdk));
        waitFor("push of 9381 down", 9381, false);
    }

    /** A forced reconnect (4005) queued before the old socket's close: the new socket is kept, the late close is not taken for it. */
    @Test
    public void reconnectKeepsTheNewSocket() throws Exception {
        login(47205);
        inbox.await(1000);
        Field container = ServiceAIDLImpl.class.getDeclaredField("mContainer");
        container.setAccessible(true);
        IValvirexModule push = ((IModuleContainer) container.get(service)).findModule(ModuleTag.PUSH_MODULE);
        push.onMessage(ModuleTag.CALL_MODULE, Message.obtain(null, 4005));
        TestEnv.cloud().kick(47205, 1001);
        Thread.sleep(500); // the close reaches the client; the looper runs neither yet
        waitFor("push back", 47205, true);
        TestEnv.waitFor("client connected again", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.isWebSocketConnected();
            }
        });
        assertEquals(1, count(1001));
    }

    /** Close code 4001 (signed in elsewhere) reaches the clients as 1006 with its prompt and code. */
    @Test
    public void signedInElsewhereReachesTheClients() throws Exception {
        login(47203);
        TestEnv.cloud().kick(47203, 4001);
        assertEquals(R.string.dialog_kicked_out_content, awaitKick(4001).arg1);
    }

    /** Close code 4003 (invalid security key) reaches the clients as 1006 with its prompt and code. */
    @Test
    public void invalidKeyReachesTheClients() throws Exception {
        login(47204);
        TestEnv.cloud().kick(47204, 4003);
        assertEquals(R.string.dialog_kicked_out_security_key_invalid, awaitKick(4003).arg1);
    }

    /** PushModule hands the kick to the business module a second after the close. */
    Message awaitKick(final int code) throws Exception {
        final Message[] found = new Message[1];
        TestEnv.waitFor("1006 with " + code, new Callable<Boolean>() {
            public Boolean call() {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Message m : inbox.messages) {
                    if (m.what == 1006 && m.arg2 == code) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
