/*
 * Binds the service through TestEnv and checks two IServiceAIDL calls end to end. createConf
 * answers the registered client Messenger with a 5000 message whose arg1 is 200. A login response
 * built from a User by ValvirexOpenAPIHelper is polled through getLoginUser until it is non-null,
 * and then the stored id and display name are checked.
 */
package com.valvirex.openapi.service;

import static org.junit.Assert.assertEquals;

import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.api.IServiceAIDL;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rest.data.UserProfile;

import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class ServiceJoinsTest {
    @Test
    public void createConfRepliesToTheClient() throws Exception {
        TestEnv.cloud();
        IServiceAIDL service = TestEnv.bindService();
        TestEnv.Inbox inbox = new TestEnv.Inbox();
        // The Messenger is registered before createConf, so the 5000 reply has a client to reach.
        service.registerCallback(inbox.messenger);
        service.createConf("ext-1", new com.valvirex.open.api.model.CreateMeetingParam(0, 3600, "Review", 5, true));
        assertEquals(200, inbox.await(5000).arg1);
    }

    /** initLoginResponse is queued on the business thread; getLoginUser reads what it stored. */
    @Test
    public void loginResponseGivesTheLoginUser() throws Exception {
        TestEnv.cloud().addUser(47001, "key-47001");
        final IServiceAIDL service = TestEnv.bindService();
        service.initLoginResponse(ValvirexOpenAPIHelper.generateLoginResponse(new User(47001, "key-47001", "Ann", "", ""), false));
        // getLoginUser returns null until the login response has been processed, so the test polls
        // instead of reading it straight after initLoginResponse.
        TestEnv.waitFor("login user", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return service.getLoginUser() != null;
            }
        });
        UserProfile user = service.getLoginUser();
        // Id 47001 and name "Ann" are the values given to the User, joined so one assertion checks
        // both.
        assertEquals("47001 Ann", user.getId() + " " + user.getDisplayName());
    }
}
