/*
 * Hands ActivityProxyModule a BS_REAL_TO_NOTIFICATION_BAR message whose obj is a list of two
 * ToNotificationBar entries, then counts the posted notifications through Robolectric's
 * NotificationManager shadow. ResourceUtils is initialised before the module is built, and the
 * MessageProxy it gets ignores everything forwarded to it.
 */
package com.valvirex.openapi.module;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Message;
import android.utils.ResourceUtils;

import api.Msg;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rest.data.ToNotificationBar;

/** The module's clock is Robolectric's, which stands still: both entries are posted in the same millisecond. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirex.openapi.module")
public class ActivityProxyModuleTest {

    @Test
    public void everyEntryOfANotificationListIsShown() {
        Application app = RuntimeEnvironment.getApplication();
        ResourceUtils.init(app);
        ActivityProxyModule module = new ActivityProxyModule(new ActivityProxyModule.MessageProxy() {
            public void onMessage(Message msg) {
            }
        }, app);
        module.onMessage(null, Message.obtain(null, Msg.Business.BS_REAL_TO_NOTIFICATION_BAR, Arrays.asList(
                new ToNotificationBar("t", "first", null), new ToNotificationBar("t", "second", null))));
        // Runs whatever the module posted to the main looper, so the notifications exist before
        // they are counted.
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of 2 shows the second entry did not replace the first, even though both carry
        // the same time.
        assertEquals(2, Shadows.shadowOf(nm).getAllNotifications().size());
    }
}
