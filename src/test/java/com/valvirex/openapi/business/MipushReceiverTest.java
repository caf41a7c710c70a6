/*
 * Drives MipushMessageReceiver directly by building the Intent the push SDK would deliver: a
 * "kind" extra plus the callback's own fields, passed to onReceive with the Robolectric
 * application. The register test first signs a cloud user in through the bound service and waits
 * for the cloud to see its push connection, then feeds a successful register result. The click
 * test reads Robolectric's record of started activities to see what each click opened.
 */
package com.valvirex.openapi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.api.IServiceAIDL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import testsupport.TestEnv;

/** The MiPush receiver's callbacks, from the push SDK's intent to what the SDK does with them. */
@RunWith(RobolectricTestRunner.class)
public class MipushReceiverTest {

    /**
     * Flattens extras into the Intent beside "kind", so the receiver reads keys such as "command"
     * or "extra" straight from the Intent; an extras key named "kind" would overwrite the one set
     * first.
     */
    static void receive(String kind, Bundle extras) {
        Intent intent = new Intent().putExtra("kind", kind).putExtras(extras);
        new MipushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** A register result's id reaches the cloud as the logged-in device's push token (4088 to clients). */
    @Test
    public void registrationIdIsSentAsThePushToken() throws Exception {
        TestEnv.cloud().addUser(3201, "key-3201");
        IServiceAIDL service = TestEnv.bindService();
        TestEnv.Inbox inbox = new TestEnv.Inbox();
        service.registerCallback(inbox.messenger);
        service.initLoginResponse(ValvirexOpenAPIHelper.generateLoginResponse(new User(3201, "key-3201", "Reg", "", ""), false));
        // Polling the cloud's connection state orders the asynchronous login and push setup before
        // the register result is fed in, instead of relying on a fixed sleep.
        TestEnv.waitFor("push connected", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestEnv.cloud().isConnected(3201);
            }
        });
        Bundle b = new Bundle();
        b.putString("command", "register");
        // The id travels as the first entry of the "arguments" string list, here "reg-3201", with
        // result_code 0.
        b.putStringArrayList("arguments", new ArrayList<String>(Arrays.asList("reg-3201")));
        b.putLong("result_code", 0L);
        receive("command_result", b);
        // arg1 of the first 4088 message carries the upload status, 200 here.
        assertEquals(200, inbox.await(4088).arg1);
    }

    /** A click opens the link activity with the push's key; a click without a key opens nothing. */
    @Test
    public void notificationClickOpensTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extra = new Bundle();
        extra.putString("key", "link-7");
        Bundle b = new Bundle();
        b.putBundle("extra", extra);
        receive("notification_clicked", b);
        // getNextStartedActivity consumes the recorded start, so the later null check sees only
        // what the keyless click started.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("intent.nemo.main.activity", started.getAction());
        assertEquals("link-7", started.getStringExtra("key_link_Id"));
        // An empty Bundle has no "extra" Bundle at all, so the key is missing because its whole
        // container is missing.
        receive("notification_clicked", new Bundle());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
