package testsupport;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import cloud.CloudServer;

import com.valvirex.open.api.ValvirexListener;
import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Shared by the tests: one cloud stand-in per JVM, SDK start-up, and waiting with the main looper idled. */
public final class TestEnv {

    private static CloudServer cloud;

    private TestEnv() {
    }

    /** The cloud stand-in on 127.0.0.1, started once for the whole test run. */
    public static synchronized CloudServer cloud() throws Exception {
        if (cloud == null) {
            cloud = new CloudServer();
            cloud.start();
        }
        return cloud;
    }

    /** Runs the main looper until cond holds, failing after 20 s. */
    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            launchStartedActivities();
            Thread.sleep(10);
        }
    }

    /** Starts the SDK as a host app does, against the cloud stand-in, and waits until the service is bound. */
    public static ValvirexOpenAPIImpl initSdk(ValvirexListener listener, boolean loginMode) throws Exception {
        cloud();
        final ValvirexOpenAPIImpl sdk = ValvirexOpenAPIImpl.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), listener, new Settings("ext-1", false, loginMode, CloudServer.HOST));
        waitFor("service bound", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.getAIDLService() != null;
            }
        });
        return sdk;
    }

    /** The screens the SDK opened, most recent last. */
    public static final List<Activity> screens = new ArrayList<Activity>();

    /** Does the system's part: creates and shows each activity that the app started. */
    public static void launchStartedActivities() throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(cls, intent).setup().get());
        }
    }
}
