/*
 * Runs RestApiAccessor against the CloudServer host, with Uris pointed there at the start of each
 * test, and keeps a copy of every listener result in a list. await waits until the list is
 * non-empty, then removes the oldest entry and checks its what. The tests cover a guest user
 * created (5001) and then logged in (4080), a display name with form-special characters, a
 * promotion sync (4211) with nothing on the server, and the error codes. Those codes are 401 with
 * a RestMessage for bad credentials, and 4900 for a refused connection, with the requested what in
 * arg2, 500 in arg1 and the ConnectException in obj.
 */
package com.valvirex.openapi.business.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import api.business.LoginParams;

import cloud.CloudServer;

import com.valvirex.open.api.model.OpenApiUser;
import com.valvirex.openapi.types.Uris;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jalvovia.request.Get;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rest.data.LoginResponse;
import rest.data.RestMessage;
import rest.data.UserDevice;

import testsupport.TestEnv;

/** RestApiAccessor against the cloud stand-in: parsed results, and the codes of its error paths. */
@RunWith(RobolectricTestRunner.class)
public class RestApiAccessorTest {

    final List<Message> results = new CopyOnWriteArrayList<Message>();
    final RestApiAccessor rest = new RestApiAccessor(new RestApiAccessor.RestApiListener() {
        public void onRestApiResult(Message message) {
            // Storing a copy keeps the fields readable even if the passed Message is recycled
            // after the callback returns.
            results.add(Message.obtain(message));
        }
    });

    /**
     * Only the oldest result is checked, so an unexpected earlier result fails the what assertion
     * rather than being skipped.
     */
    Message await(final int what) throws Exception {
        TestEnv.waitFor("result " + what, new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        Message m = results.remove(0);
        assertEquals(what, m.what);
        return m;
    }

    /** A temp user, then its login with the JSON LoginParams makes: the cloud reads account, password and device. */
    @Test
    public void guestUserLogsIn() throws Exception {
        // Called only for its effect on the test environment; the returned cloud is not used.
        TestEnv.cloud();
        Uris.setServerAddress(CloudServer.HOST);
        rest.requestCreateUser("ext-t5", "Guest T5");
        Message created = await(5001);
        assertEquals(200, created.arg1);
        OpenApiUser user = (OpenApiUser) created.obj;
        // The name and password come from the create result, so the login proves the cloud accepts
        // the credentials it handed out.
        rest.login(new LoginParams(user.getUserName(), user.getPassword(), 1800, 4, "arm", "sn-3501", LoginParams.SOFT_DEVICE));
        Message login = await(4080);
        assertEquals(200, login.arg1);
        LoginResponse resp = (LoginResponse) login.obj;
        UserDevice device = resp.getUserDevice();
        // The identity must equal the created user name, and the profile must keep the name given
        // at creation.
        assertEquals(user.getUserName() + " Guest T5", resp.getIndentity() + " " + resp.getUserProfile().getDisplayName());
        // The device echoes the serial "sn-3501", and its security key equals the one at the top
        // of the response.
        assertEquals("sn-3501 1 " + resp.getSecurityKey(), device.getDeviceSN() + " " + device.getType() + " " + device.getSecurityKey());
        assertTrue(device.getId() > 0);
    }

    /** A guest name with "&", "=" and "+" reaches the cloud whole. */
    @Test
    public void guestNameIsSentWhole() throws Exception {
        TestEnv.cloud();
        Uris.setServerAddress(CloudServer.HOST);
        // Sent unescaped in a form body, "&" and "=" would split the parameter and "+" would turn
        // into a space; the display name read back after login shows what the cloud stored.
        rest.requestCreateUser("ext-t6", "Tom & Jo=1+2");
        OpenApiUser user = (OpenApiUser) await(5001).obj;
        rest.login(new LoginParams(user.getUserName(), user.getPassword(), 0, 0, "", "sn-3503", LoginParams.SOFT_DEVICE));
        assertEquals("Tom & Jo=1+2", ((LoginResponse) await(4080).obj).getUserProfile().getDisplayName());
    }

    /** No promotion on the server: the sync succeeds with none. */
    @Test
    public void promotionSyncWithNoneGivesNone() throws Exception {
        TestEnv.cloud();
        Uris.setServerAddress(CloudServer.HOST);
        rest.syncPromotion();
        Message m = await(4211);
        assertEquals(200, m.arg1);
        // Success with no promotion is reported as arg1 200 and a null obj.
        assertNull(m.obj);
    }

    /** A non-2xx answer gives its HTTP status and the parsed error; a refused connection gives 500 and the exception. */
    @Test
    public void errorPathsGiveTheDocumentedCodes() throws Exception {
        TestEnv.cloud();
        Uris.setServerAddress(CloudServer.HOST);
        rest.login(new LoginParams("nobody-3502", "wrong", 0, 0, "", "sn-3502", LoginParams.SOFT_DEVICE));
        Message denied = await(4080);
        assertEquals(401, denied.arg1);
        assertTrue(String.valueOf(denied.obj), denied.obj instanceof RestMessage);
        // Port 0 lets the system pick a free loopback port; closing it at once leaves nothing
        // listening there, so the connection is refused.
        ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = s.getLocalPort();
        s.close();
        // The failure arrives under what 4900, and the 4088 asked for here is carried in arg2.
        rest.sendRequest(new Get(URI.create("http://127.0.0.1:" + closedPort + "/")), 4088, null);
        Message refused = await(4900);
        assertEquals(4088, refused.arg2);
        assertEquals(500, refused.arg1);
        assertTrue(String.valueOf(refused.obj), refused.obj instanceof ConnectException);
    }
}
