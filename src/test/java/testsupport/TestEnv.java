package testsupport;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.log.LogSettings;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import api.intent.IntentActions;

import cloud.CloudServer;

import com.valvirex.open.api.ValvirexListener;
import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.Settings;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.util.IntentUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // Each test starts the SDK as a new app process would: the earlier test's service is logged
        // out (its push would otherwise reconnect and make the old SDK look its number up again)
        // and the singleton is made anew.
        Field instance = ValvirexOpenAPIImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ValvirexOpenAPIImpl earlier = (ValvirexOpenAPIImpl) instance.get(null);
        if (earlier != null && earlier.getAIDLService() != null) {
            earlier.getAIDLService().logout();
        }
        instance.set(null, null);
        screens.clear();
        final ValvirexOpenAPIImpl sdk = ValvirexOpenAPIImpl.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), listener, new Settings("ext-1", false, loginMode, CloudServer.HOST));
        waitFor("service bound", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.getAIDLService() != null;
            }
        });
        return sdk;
    }

    /**
     * Starts the SDK (login mode, no listener) so the service talks to the cloud stand-in, then binds
     * NemoAppService as another client does (the manifest's action, made explicit) and waits for it.
     */
    public static IServiceAIDL bindService() throws Exception {
        initSdk(null, true);
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = IntentUtils.createExplicitFromImplicitIntent(ctx, new Intent(IntentActions.Service.getNemoService(ctx)));
        final IServiceAIDL[] bound = new IServiceAIDL[1];
        ctx.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = IServiceAIDL.Stub.asInterface(binder);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitFor("service bound", new Callable<Boolean>() {
            public Boolean call() {
                return bound[0] != null;
            }
        });
        return bound[0];
    }

    /** A client's Messenger: keeps a copy of every message the service sends it. */
    public static final class Inbox extends Handler {
        public final List<Message> messages = new CopyOnWriteArrayList<Message>();
        public final Messenger messenger = new Messenger(this);

        public Inbox() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        /** Waits for the first message with this what code and returns it. */
        public Message await(final int what) throws Exception {
            final Message[] found = new Message[1];
            waitFor("message " + what, new Callable<Boolean>() {
                public Boolean call() {
                    for (Message m : messages) {
                        if (m.what == what) {
                            found[0] = m;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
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
            Activity open = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            boolean singleTask = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
            if (singleTask && open != null && open.getClass() == cls && !open.isFinishing()) {
                continue; // brought back to the front, as the system does; no new instance
            }
            screens.add(Robolectric.buildActivity(cls, intent).setup().get());
        }
    }

    /** The engine stand-in's log so far. */
    public static String engineLog() throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName()), LogSettings.getFileName());
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** Waits until the engine was called with fn, with arguments holding every part, after mark. */
    public static void engineGot(final int mark, final String fn, final String... parts) throws Exception {
        waitFor("engine " + fn, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (String line : engineLog().substring(mark).split("\n")) {
                    boolean all = line.contains("function:" + fn + ", in:");
                    for (String p : parts) {
                        all &= line.contains(p);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
