package com.valvirex.openapi.service;

import static org.junit.Assert.assertEquals;

import com.valvirex.openapi.api.IServiceAIDL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class ServiceJoinsTest {
    @Test
    public void createConfRepliesToTheClient() throws Exception {
        TestEnv.cloud();
        IServiceAIDL service = TestEnv.bindService();
        TestEnv.Inbox inbox = new TestEnv.Inbox();
        service.registerCallback(inbox.messenger);
        service.createConf("ext-1", new com.valvirex.open.api.model.CreateMeetingParam(0, 3600, "Review", 5, true));
        assertEquals(200, inbox.await(5000).arg1);
    }
}
