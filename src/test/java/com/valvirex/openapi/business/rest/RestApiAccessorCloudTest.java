/*
 * Sends RestApiAccessor requests to the CloudServer host, using the key of a cloud user added
 * before each test, and queues every listener result. reply takes the next result within 20
 * seconds and checks its what. lookUp builds on it: it calls getCallUrlInfo, expects 4600 with
 * 200, and checks that the CallUrlInfoRestData echoes the dialed number. The tests add conferences
 * and devices to the cloud first, then check how each number kind is described, that an unknown
 * number gets a 404, and that a conference made with requestCreateConf (5000) can be looked up by
 * its meeting number.
 */
package com.valvirex.openapi.business.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import cloud.CloudServer;

import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.open.api.model.OpenApiConf;
import com.valvirex.openapi.types.Uris;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rest.data.RestMessage;
import rest.data.po.CallUrlInfoRestData;

import testsupport.TestEnv;

/** The number lookup and conference creation of the SDK call path, signed in, against the cloud stand-in over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class RestApiAccessorCloudTest {

    /**
     * A blocking queue lets the test thread wait for each result in arrival order, whatever thread
     * the listener is called on.
     */
    final BlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
    final RestApiAccessor rest = new RestApiAccessor(new RestApiAccessor.RestApiListener() {
        public void onRestApiResult(Message message) {
            replies.add(message);
        }
    });

    /**
     * Uris is configured through static setters, so each test sets the host and user 47800's key
     * before any request is built.
     */
    @Before
    public void useTheCloud() throws Exception {
        TestEnv.cloud().addUser(47800, "key-47800");
        Uris.setServerAddress(CloudServer.HOST);
        Uris.setSecureKey("key-47800");
    }

    Message reply(int what) throws InterruptedException {
        // poll returns null after the 20 seconds, so a missing reply shows up as a
        // NullPointerException on m.what, not as an assertion failure.
        Message m = replies.poll(20, TimeUnit.SECONDS);
        assertEquals(what, m.what);
        return m;
    }

    CallUrlInfoRestData lookUp(String number) throws InterruptedException {
        rest.getCallUrlInfo(number);
        Message m = reply(4600);
        assertEquals(200, m.arg1);
        CallUrlInfoRestData info = (CallUrlInfoRestData) m.obj;
        assertEquals(number, info.getDialNumber());
        return info;
    }

    @Test
    public void callUrlInfoTellsTheNumberKinds() throws Exception {
        TestEnv.cloud().addConference("47801", "2468");
        TestEnv.cloud().addNemo("47802", 47803, "Hall");
        CallUrlInfoRestData conf = lookUp("47801");
        // Fields are joined into one string so a failure shows all of them at once: conference
        // 47801 reads as its number with @CONFNO, and device number 47802 reads as device id 47803
        // with @HARD, then its name "Hall".
        assertEquals("CONFERENCE 47801@CONFNO true", conf.getNumberType() + " " + conf.getCallUrl() + " " + conf.isEnablePwd());
        CallUrlInfoRestData nemo = lookUp("47802");
        assertEquals("NEMO 47803@HARD Hall 47803", nemo.getNumberType() + " " + nemo.getCallUrl() + " "
                + nemo.getDisplayName() + " " + nemo.getDeviceId());
        // lookUp is bypassed here because an unknown number still answers 4600, but with arg1 404
        // and a RestMessage in obj instead of CallUrlInfoRestData.
        rest.getCallUrlInfo("47899");
        Message unknown = reply(4600);
        assertEquals(404, unknown.arg1);
        assertTrue(unknown.obj instanceof RestMessage);
    }

    @Test
    public void createdConferenceCanBeLookedUp() throws Exception {
        rest.requestCreateConf("ext-1", new CreateMeetingParam(0, 3600, "Review", 5, true));
        Message m = reply(5000);
        assertEquals(200, m.arg1);
        OpenApiConf conf = (OpenApiConf) m.obj;
        // The password is passed as the assertion message, so a non-digit value shows up in the
        // failure.
        assertTrue(conf.getPassword(), conf.getPassword().matches("\\d+"));
        CallUrlInfoRestData info = lookUp(conf.getMeetingNumber());
        // "Review", the subject given at creation, comes back as the looked-up conference's
        // display name.
        assertEquals("CONFERENCE Review true", info.getNumberType() + " " + info.getDisplayName() + " " + info.isEnablePwd());
    }
}
