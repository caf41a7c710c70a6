/*
 * Tests ServiceConnector against a Messenger service that Robolectric's shadow application returns
 * for the bind. The service appends each received message's what to received. Judging by the
 * expected lists, the connector sends the register code on every connect, sends a message queued
 * before binding once after the first register, and sends the unregister code on unbind. Each test
 * builds its own connector with connector().
 */
package com.valvirex.android.service.connector;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectorTest {

    final List<Integer> received = new ArrayList<Integer>();
    final Application app = RuntimeEnvironment.getApplication();
    final ComponentName name = new ComponentName(app, "test.MessengerService");

    /** Binds (by action) a Messenger service that records each message's what: 1 register, 2 unregister. */
    ServiceConnector connector() {
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        // A bind resolves to this component, so the connector receives the Messenger's binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(name, service.getBinder());
        // Unbinding does not call onServiceDisconnected, so received holds only what the connector
        // itself sends.
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ConnectorParam.Callback callback = new ConnectorParam.Callback() {
            public void onServiceConnected() {
            }

            public void onServiceDisconnected() {
            }
        };
        // 1 and 2 are the what codes the service records for register and unregister, as the
        // expected lists show.
        return new ServiceConnector(app, new ConnectorParam(callback, null, "test", "test.BIND", 1, 2));
    }

    @Test
    public void queuedMessagesGoOutOnceAcrossAReconnect() {
        ServiceConnector connector = connector();
        // Message 7 is queued before any bind; it must go out once, after the first register.
        connector.addPendingMessage(Message.obtain(null, 7));
        connector.doBindService();
        // Idling four seconds of clock lets queued deliveries and any delayed rebind run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // This simulates the service dying. The connector registers again after reconnecting but
        // does not resend 7, giving [1, 7, 1].
        Shadows.shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(name);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("[1, 7, 1]", received.toString());
    }

    @Test
    public void unbindEndsTheBindAndItsRetryConnectedOrNot() {
        ServiceConnector connector = connector();
        connector.doBindService();
        // The first connect must deliver the register message before the unbind.
        ShadowLooper.idleMainLooper();
        connector.doUnbindService();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("[1, 2]", received.toString());
        // A bind undone at once, before any connection, must leave no bound connection and no
        // retry waiting.
        connector.doBindService();
        connector.doUnbindService();
        assertEquals(0, Shadows.shadowOf(app).getBoundServiceConnections().size());
    }
}
