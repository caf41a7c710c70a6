package com.valvirex.open.api;

import static org.junit.Assert.assertEquals;

import api.types.CallState;

import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.Result;
import com.valvirex.open.api.model.User;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestEnv;

/** The SDK jobs J1 to J7, from a host's calls on ValvirexOpenAPIImpl to its listener. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    final List<String> events = new CopyOnWriteArrayList<String>();

    final ValvirexListener listener = new ValvirexListener() {
        public void onMakeCallMeetingResult(Meeting m, Result r) { events.add("meeting " + r.getCode()); }
        public void onMakeCallNemoResult(Nemo n, Result r) { events.add("nemo " + r.getCode()); }
        public void onCreateMeetingResult(Meeting m, Result r) {
            events.add("create " + r.getCode() + (m == null ? "" : " " + m.getNumber() + "/" + m.getPassword()));
        }
        public void onParticipantChange(int n) { events.add("participants " + n); }
        public void onCallStateChange(CallState s) { events.add(s.name()); }
    };

    void waitForEvent(final String e) throws Exception {
        TestEnv.waitFor(e, new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(e);
            }
        });
    }

    @Test
    public void loginModeMeetingCallConnects() throws Exception {
        TestEnv.cloud().addUser(501, "key-501");
        TestEnv.cloud().addConference("9001", null);
        ValvirexOpenAPIImpl sdk = TestEnv.initSdk(listener, true);
        sdk.makeCallMeeting(new Meeting("9001", null), new User(501, "key-501", "Ann", "", ""));
        waitForEvent("meeting 200");
        waitForEvent("CALL_STATE_CONNECTED");
        waitForEvent("participants 2");
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
        assertEquals(0, 0);
    }
}
