/*
 * Runs one example job end to end: run parses the job from the "example" system property,
 * optionally starts and seeds a CloudServer, opens HostActivity (which initialises the SDK), then
 * asks the SDK for a call or a new room and waits on printed lines through await. Progress is
 * judged only by text: HostActivity's callbacks, run and await all write through print into the
 * shared lines list, and await returns once a line with the wanted prefix exists. A non-200 result
 * sets the shared failed flag, which makes later waits give up. HostActivity.settings must be
 * assigned before the activity is built, because onCreate hands it to init.
 */
package com.valvirex.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import api.types.CallState;

import cloud.CloudServer;

import com.valvirex.open.api.ValvirexListener;
import com.valvirex.open.api.ValvirexStartExtActivity;
import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.CreateMeetingParam;
import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.Result;
import com.valvirex.open.api.model.Settings;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.activity.call.UserActionListener;
import com.valvirex.openapi.activity.call.view.svc.VideoCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The example host app (HostActivity: starts the SDK, prints each callback) and its runner, which
 * runs one job under Robolectric against the cloud and engine stand-ins, both in this JVM:
 * <pre>
 * mvn -q -o test -Dtest=ExampleHost -Dexample="JOB ... WHO [OPTIONS]"
 *   JOB:  meeting NUMBER [PASSWORD] | nemo NUMBER | create NAME | hangup NUMBER [PASSWORD] | minimise NUMBER [PASSWORD]
 *   WHO:  --guest NAME | --user ID SECURITYKEY   (create needs neither)
 *   OPTIONS: --room PASSWORD (the room's own password, if not the one dialled), --seed meeting|nemo|none
 *            (what the cloud holds under NUMBER), --password (create a room with one), --no-cloud (start no cloud)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * CopyOnWriteArrayList lets await iterate over every line printed so far while another thread
     * appends, without a ConcurrentModificationException.
     */
    static final List<String> lines = new CopyOnWriteArrayList<String>();
    /**
     * Never reset, so after one failure every later await that finds no matching line returns
     * false.
     */
    static volatile boolean failed;

    static void print(String line) {
        System.out.println(line);
        lines.add(line);
    }

    /** The host app's screen: starts the SDK in onCreate and prints every callback as it arrives. */
    public static class HostActivity extends Activity implements ValvirexListener, ValvirexStartExtActivity {
        /**
         * Static because Robolectric constructs the activity itself; run assigns it just before
         * building the activity.
         */
        static Settings settings;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Passing this as the listener is what routes every SDK callback into the print
            // methods below.
            ValvirexOpenAPIImpl.getInstance().init(getApplicationContext(), this, settings);
            ValvirexOpenAPIImpl.getInstance().setStartExtActivity(this);
        }

        public void onMakeCallMeetingResult(Meeting meeting, Result result) {
            result("onMakeCallMeetingResult(" + (meeting == null ? null : "meeting " + meeting.getNumber()), result);
        }

        public void onMakeCallNemoResult(Nemo nemo, Result result) {
            result("onMakeCallNemoResult(" + (nemo == null ? null : "nemo " + nemo.getNumber()), result);
        }

        public void onCreateMeetingResult(Meeting meeting, Result result) {
            result("onCreateMeetingResult(" + (meeting == null ? null
                    : "meeting " + meeting.getNumber() + " password " + meeting.getPassword()), result);
        }

        public void onParticipantChange(int count) {
            print("onParticipantChange(" + count + ")");
        }

        public void onCallStateChange(CallState state) {
            print("onCallStateChange(" + state + ")");
        }

        public void startExtActivityCallback() {
            print("startExtActivityCallback()");
        }

        private void result(String head, Result result) {
            // The |= keeps failure sticky: codes 200 then 404 leave failed true.
            failed |= result.getCode() != 200;
            print(head + ", " + result.getCode() + " " + result.getMessage().trim() + ")");
        }
    }

    /**
     * One controller per activity class; await adds a screen when it starts, reuses it for a new
     * intent, and drops it once it is finishing.
     */
    private final Map<Class<?>, ActivityController<? extends Activity>> screens =
            new HashMap<Class<?>, ActivityController<? extends Activity>>();
    /**
     * The VideoCell last seen in the window manager; compared by identity so that only a change is
     * printed.
     */
    private View floating;
    /**
     * bound and push hold the last printed state, so each change is printed once.
     */
    private boolean bound;
    private boolean push;

    @Test
    public void run() throws Exception {
        // For "hangup 1234 pw --guest Ann": job is hangup, the options are removed next, which
        // leaves args as [1234, pw]. An empty property splits to [""], giving job "".
        List<String> args = new ArrayList<String>(Arrays.asList(System.getProperty("example", "").trim().split("\\s+")));
        String job = args.remove(0);
        List<String> guest = option(args, "--guest", 1);
        List<String> user = option(args, "--user", 2);
        List<String> roomPassword = option(args, "--room", 1);
        List<String> seedAs = option(args, "--seed", 1);
        boolean requirePassword = option(args, "--password", 0) != null;
        boolean noCloud = option(args, "--no-cloud", 0) != null;
        String number = args.isEmpty() ? "" : args.get(0);
        String password = args.size() > 1 ? args.get(1) : null;
        // --room overrides; otherwise the room gets the password that was dialled, so by default
        // dialling and room match.
        String room = roomPassword != null ? roomPassword.get(0) : password;
        // A user gets the parsed id, the security key and the name "user" plus the id; a guest
        // gets id 0 and no key.
        User me = user != null ? new User(Long.parseLong(user.get(0)), user.get(1), "user" + user.get(0), "", "")
                : new User(0, null, guest == null ? null : guest.get(0), "", "");

        if (noCloud) {
            print("cloud: not started");
        } else {
            CloudServer cloud = new CloudServer();
            cloud.start();
            print("cloud: started on " + CloudServer.HOST);
            // Unless --seed says otherwise: create seeds nothing, nemo seeds a nemo, every other
            // job seeds a conference.
            String seed = seedAs != null ? seedAs.get(0) : job.equals("create") ? "none" : job.equals("nemo") ? "nemo" : "meeting";
            if (user != null) {
                cloud.addUser(me.getId(), me.getSecurityKey());
                print("cloud: user " + me.getId());
            }
            if (seed.equals("meeting")) {
                cloud.addConference(number, room);
                print("cloud: conference " + number + (room == null ? ", no password" : ", password " + room));
            } else if (seed.equals("nemo")) {
                // The device id is 100000000 plus the number, e.g. 42 gives 100000042; the number
                // must parse as a long.
                cloud.addNemo(number, 100000000L + Long.parseLong(number), "nemo " + number);
                print("cloud: nemo " + number + ", device " + (100000000L + Long.parseLong(number)));
            }
        }
        HostActivity.settings = new Settings("example", false, user != null, CloudServer.HOST);
        Robolectric.buildActivity(HostActivity.class).setup();
        // await itself prints "init: service started and bound" once the SDK's service appears,
        // and that line ends this wait.
        await("init: ");
        ValvirexOpenAPIImpl sdk = ValvirexOpenAPIImpl.getInstance();
        if (job.equals("create")) {
            sdk.createMeeting(new CreateMeetingParam(System.currentTimeMillis(), 3600000, number, 10, requirePassword));
            await("onCreateMeetingResult");
            return;
        }
        if (job.equals("nemo")) {
            sdk.makeCallNemo(new Nemo(number), me);
        } else {
            sdk.makeCallMeeting(new Meeting(number, password), me);
        }
        // A false await means a callback failed; the meeting and nemo jobs are also done once
        // participants are reported.
        if (!await("onParticipantChange") || job.equals("meeting") || job.equals("nemo")) {
            return;
        }
        if (job.equals("hangup")) {
            sdk.hangup();
            // The call must report disconnected before its screen is seen closing.
            await("onCallStateChange(CALL_STATE_DISCONNECTED)");
            await("screen: CallActivity closed");
            return;
        }
        print("tap: Minimize");
        // Clicks the view tagged with the minimise action in the first screen held in screens.
        screens.values().iterator().next().get().getWindow().getDecorView().findViewWithTag(UserActionListener.USER_ACTION_CLICK_MINIMIZE).performClick();
        await("startExtActivityCallback");
        await("floating window: shown");
        print("tap: floating window");
        // Idling the looper before and after the touches runs the work they post; the DOWN at t
        // and the UP at t+50 at (10,10) make a single tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        await("screen: CallActivity back");
    }

    /** Removes the option name and its n values from args and returns the values, or null if it is absent. */
    private static List<String> option(List<String> args, String name, int n) {
        // For [1234, --user, 7, key] and n = 2: i is 1, the values are [7, key], and args becomes
        // [1234]. Fewer than n values after the name makes subList throw
        // IndexOutOfBoundsException.
        int i = args.indexOf(name);
        if (i < 0) {
            return null;
        }
        List<String> values = new ArrayList<String>(args.subList(i + 1, i + 1 + n));
        // Clearing the subList view removes the name and its values from args itself.
        args.subList(i, i + 1 + n).clear();
        return values;
    }

    /**
     * Runs the main looper and does the system's part until a line starting with prefix is printed:
     * shows each screen the app starts (a running one gets the intent, as CallActivity is
     * singleTask), and prints the binding, the push connection, closed screens and the floating
     * window. Returns false as soon as a callback reports a failure.
     */
    private boolean await(String prefix) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) Shadows.shadowOf((android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        ValvirexOpenAPIImpl sdk = ValvirexOpenAPIImpl.getInstance();
        // Passes run every 10 ms until the 30-second deadline at the bottom of the loop.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            Intent intent;
            // Drains every intent started since the last pass, so each requested screen is handled
            // in the same pass.
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> running = screens.get(cls);
                // A finishing screen is replaced by a new one rather than receiving the intent.
                if (running != null && !running.get().isFinishing()) {
                    running.newIntent(intent);
                    print("screen: " + cls.getSimpleName() + " back in front");
                } else {
                    screens.put(cls, Robolectric.buildActivity(cls, intent));
                    print("screen: " + cls.getSimpleName() + " opened");
                    screens.get(cls).setup();
                }
            }
            // Iterates over a copy of the keys because entries are removed inside the loop.
            for (Class<?> cls : new ArrayList<Class<?>>(screens.keySet())) {
                if (screens.get(cls).get().isFinishing()) {
                    screens.remove(cls);
                    print("screen: " + cls.getSimpleName() + " closed");
                }
            }
            View cell = null;
            // The last VideoCell among the window manager's views wins; with none, cell stays null
            // and "hidden" is printed.
            for (View v : wm.getViews()) {
                cell = v instanceof VideoCell ? v : cell;
            }
            if (cell != floating) {
                floating = cell;
                print("floating window: " + (cell == null ? "hidden" : "shown"));
            }
            // bound turns true only once; after that the push check reads the service's connection
            // state on every pass.
            if (!bound && sdk.getAIDLService() != null) {
                bound = true;
                print("init: service started and bound");
            }
            // Flips push to match the connection, printing each transition once.
            if (bound && push != sdk.getAIDLService().isWebSocketConnected()) {
                push = !push;
                print("push: " + (push ? "connected" : "closed"));
            }
            // Searches the whole history, so a line printed before this call also matches; a
            // second await for the same prefix returns at once.
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    return true;
                }
            }
            // Lines are checked first, so a failed callback whose own line matches the prefix
            // still returns true.
            if (failed) {
                return false;
            }
            // The AssertionError fails the test.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + prefix);
            }
        }
    }
}
