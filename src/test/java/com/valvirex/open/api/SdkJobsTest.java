package com.valvirex.open.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import api.types.CallState;

import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.Result;
import com.valvirex.open.api.model.Settings;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.activity.call.CallActivity;
import com.valvirex.openapi.activity.call.UserActionListener;
import com.valvirex.openapi.activity.call.view.svc.VideoCell;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.service.NemoAppService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.TestEnv;

/** The SDK jobs, from a host's calls on ValvirexOpenAPIImpl to its listener. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    /**
     * The list is thread-safe, so callbacks can add entries while the test thread polls and
     * removes them.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Results are recorded as "kind code" and call states by their enum name, which is the form
     * the tests compare against.
     */
    final ValvirexListener listener = new ValvirexListener() {
        public void onMakeCallMeetingResult(Meeting m, Result r) { events.add("meeting " + r.getCode()); }
        public void onMakeCallNemoResult(Nemo n, Result r) { events.add("nemo " + r.getCode()); }
        // When a meeting is given, its number and password are appended, for example "create 200
        // 91234567/123456".
        public void onCreateMeetingResult(Meeting m, Result r) {
            events.add("create " + r.getCode() + (m == null ? "" : " " + m.getNumber() + "/" + m.getPassword()));
        }
        public void onParticipantChange(int n) { events.add("participants " + n); }
        public void onCallStateChange(CallState s) { events.add(s.name()); }
    };

    /** Waits for the event and takes it off the list, so the same event can be awaited again. */
    void waitForEvent(final String e) throws Exception {
        TestEnv.waitFor(e, new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(e);
            }
        });
        // Only the first matching entry is removed, so a duplicate event stays available for a
        // later wait.
        events.remove(e);
    }

    /**
     * Judging by the tests, true signs in as the User passed to each call and false calls as a
     * guest.
     */
    ValvirexOpenAPIImpl initSdk(boolean loginMode) throws Exception {
        return TestEnv.initSdk(listener, loginMode);
    }

    /**
     * Returns the most recently opened screen recorded by TestEnv.
     */
    Activity lastScreen() {
        return TestEnv.screens.get(TestEnv.screens.size() - 1);
    }

    @Test
    public void initBindsEveryModuleAndPushConnectsOnceLoggedIn() throws Exception {
        // The room's password is 1111; the call below gives 2222.
        TestEnv.cloud().addUser(511, "key-511");
        TestEnv.cloud().addConference("9011", "1111");
        ValvirexOpenAPIImpl sdk = initSdk(true);
        IServiceAIDL service = sdk.getAIDLService();
        // each call reaches one module; a module that was never registered throws NullPointerException
        assertFalse(service.isInCall());
        assertTrue(service.getNetworkState().isActive());
        service.checkMicEnable();
        service.setFloatingWindowVisiable(false);
        // In login mode, push is not connected until the first call.
        assertFalse(TestEnv.cloud().isConnected(511));
        // the number lookup waits for the push connection; this room's password check then fails
        sdk.makeCallMeeting(new Meeting("9011", "2222"), new User(511, "key-511", "Ann", "", ""));
        waitForEvent("meeting 402");
        // After the failed lookup, the push connection stays up both in the cloud and in the
        // service.
        assertTrue(TestEnv.cloud().isConnected(511) && service.isWebSocketConnected());
        service.logout();
    }

    @Test
    public void loginModeMeetingCallConnectsAndHangupClosesTheScreen() throws Exception {
        TestEnv.cloud().addUser(501, "key-501");
        TestEnv.cloud().addConference("9001", null);
        ValvirexOpenAPIImpl sdk = initSdk(true);
        // An empty number, user id 0 and an empty key are each rejected. The assertion follows
        // without waiting, so these results must arrive before makeCallMeeting returns.
        sdk.makeCallMeeting(new Meeting("", null), new User(501, "key-501", "Ann", "", ""));
        sdk.makeCallMeeting(new Meeting("9001", null), new User(0, "key-501", "Ann", "", ""));
        sdk.makeCallMeeting(new Meeting("9001", null), new User(501, "", "Ann", "", ""));
        assertEquals("[meeting 0, meeting 0, meeting 0]", events.toString());
        events.clear();
        sdk.makeCallMeeting(new Meeting("9001", null), new User(501, "key-501", "Ann", "", ""));
        // Each wait only looks for its string in events, so the three events may arrive in any
        // order.
        waitForEvent("meeting 200");
        waitForEvent("CALL_STATE_CONNECTED");
        waitForEvent("participants 2");
        final Activity screen = lastScreen();
        assertTrue(screen instanceof CallActivity);
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
        // After hangup, the call screen must finish by itself.
        TestEnv.waitFor("screen closed", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void guestModeMeetingWithPasswordConnects() throws Exception {
        TestEnv.cloud().addConference("9003", "5555");
        ValvirexOpenAPIImpl sdk = initSdk(false);
        // This call has no password and an empty display name; it is rejected with code 0.
        sdk.makeCallMeeting(new Meeting("9003", null), new User(0, null, "", "", ""));
        waitForEvent("meeting 0");
        sdk.makeCallMeeting(new Meeting("9003", "5555"), new User(0, null, "Bob", "", ""));
        waitForEvent("meeting 200");
        waitForEvent("CALL_STATE_CONNECTED");
        waitForEvent("participants 2");
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
    }

    @Test
    public void nemoCallConnectsAndANumberOfTheWrongTypeFails() throws Exception {
        TestEnv.cloud().addNemo("7004", 880004, "Kitchen");
        TestEnv.cloud().addConference("9004", null);
        ValvirexOpenAPIImpl sdk = initSdk(false);
        sdk.makeCallNemo(new Nemo("9004"), new User(0, null, "Bob", "", ""));
        // the lookup says conference: reported as a failed meeting (the number's type)
        waitForEvent("meeting -1");
        sdk.makeCallNemo(new Nemo("7004"), new User(0, null, "Bob", "", ""));
        waitForEvent("nemo 200");
        waitForEvent("CALL_STATE_CONNECTED");
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
    }

    @Test
    public void createMeetingGivesNumberAndPasswordOrFailsOnAServerError() throws Exception {
        ValvirexOpenAPIImpl sdk = initSdk(true);
        // Success is checked by shape: an eight-digit number starting with 9 and a six-digit
        // password.
        sdk.createMeeting(new CreateMeetingParam(0, 3600, "Review", 5, true));
        TestEnv.waitFor("created", new Callable<Boolean>() {
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertTrue(events.get(0), events.remove(0).matches("create 200 9\\d{7}/\\d{6}"));
        // a private cloud that does not answer (nothing listens on the IPv6 loopback)
        sdk.init(RuntimeEnvironment.getApplication(), listener, new Settings("ext-1", false, true, "::1"));
        sdk.createMeeting(new CreateMeetingParam(0, 3600, "Review", 5, false));
        // With the unreachable private cloud, creation reports 500.
        waitForEvent("create 500");
    }

    @Test
    public void minimiseCallsTheHostShowsTheFloatingWindowAndATapReturns() throws Exception {
        TestEnv.cloud().addConference("9007", null);
        ValvirexOpenAPIImpl sdk = initSdk(false);
        // The host callback records "ext" when the SDK hands control back to the host on minimise.
        sdk.setStartExtActivity(new ValvirexStartExtActivity() {
            public void startExtActivityCallback() {
                events.add("ext");
            }
        });
        sdk.makeCallMeeting(new Meeting("9007", null), new User(0, null, "Bob", "", ""));
        waitForEvent("participants 2");
        // The minimise button is found by its action tag.
        lastScreen().getWindow().getDecorView().findViewWithTag(UserActionListener.USER_ACTION_CLICK_MINIMIZE).performClick();
        waitForEvent("ext");
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) Shadows.shadowOf((WindowManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // The floating window is the last view added to the window manager.
        View floating = wm.getViews().get(wm.getViews().size() - 1);
        assertTrue(floating instanceof VideoCell);
        // Lets pending main-looper work run before the touch.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap. The 400 ms idle that
        // follows lets the tap be confirmed as a single one.
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // the tap starts the call screen again (singleTask: the running one comes back) and hides the window
        assertEquals(CallActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The tap removes the floating window.
        assertFalse(wm.getViews().contains(floating));
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
    }

    @Test
    public void virtualNemoCallsReportToTheNemoCallback() throws Exception {
        // 7008 has no password and 7024 has 2424.
        TestEnv.cloud().addVirtualNemo("7008", null);
        TestEnv.cloud().addVirtualNemo("7024", "2424");
        ValvirexOpenAPIImpl sdk = initSdk(false);
        // A virtual nemo can be called as a meeting with its password.
        sdk.makeCallMeeting(new Meeting("7024", "2424"), new User(0, null, "Bob", "", ""));
        waitForEvent("meeting 200");
        waitForEvent("CALL_STATE_CONNECTED");
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
        // a nemo has no password to give, whatever the meeting call before it had
        sdk.makeCallNemo(new Nemo("7024"), new User(0, null, "Bob", "", ""));
        waitForEvent("nemo 402");
        // A virtual nemo without a password connects through the nemo call.
        sdk.makeCallNemo(new Nemo("7008"), new User(0, null, "Bob", "", ""));
        waitForEvent("nemo 200");
        waitForEvent("CALL_STATE_CONNECTED");
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
    }

    @Test
    public void aGuestWithoutThePhoneStatePermissionHearsThatTheNumberIsUnknown() throws Exception {
        // Denying the phone-state permission is the only setup here; 9035 is not added to the
        // cloud.
        Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ValvirexOpenAPIImpl sdk = initSdk(false);
        sdk.makeCallMeeting(new Meeting("9035", null), new User(0, null, "Bob", "", ""));
        waitForEvent("meeting 404");
    }

    @Test
    public void callsWhileTheServiceIsNotBoundFailAtOnce() throws Exception {
        ValvirexOpenAPIImpl sdk = initSdk(false);
        // Reporting every bound connection as disconnected leaves the SDK without its service.
        for (ServiceConnection c : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            c.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), NemoAppService.class));
        }
        sdk.makeCallMeeting(new Meeting("9040", null), new User(0, null, "Bob", "", ""));
        sdk.makeCallNemo(new Nemo("7040"), new User(0, null, "Bob", "", ""));
        sdk.createMeeting(new CreateMeetingParam(0, 3600, "Review", 5, false));
        // hangup with no service adds no event.
        sdk.hangup();
        // Each call reports code 0 at once, in call order.
        assertEquals("[meeting 0, nemo 0, create 0]", events.toString());
    }

    @Test
    public void minimiseWithoutAHostCallbackKeepsTheCall() throws Exception {
        TestEnv.cloud().addConference("9044", null);
        ValvirexOpenAPIImpl sdk = initSdk(false);
        sdk.makeCallMeeting(new Meeting("9044", null), new User(0, null, "Bob", "", ""));
        waitForEvent("participants 2");
        // No host callback is set before minimise. The disconnect after hangup shows the call was
        // still running.
        lastScreen().getWindow().getDecorView().findViewWithTag(UserActionListener.USER_ACTION_CLICK_MINIMIZE).performClick();
        sdk.hangup();
        waitForEvent("CALL_STATE_DISCONNECTED");
    }
}
