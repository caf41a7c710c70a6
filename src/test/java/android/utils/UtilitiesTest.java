/*
 * Exercises MusicPlayer, RingUtil and SysNotificationBuilder against Robolectric's media player
 * and notification manager shadows.
 */
package android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The sound and notification helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /** A tune starts once its player is ready; a ring whose source cannot be set does not start. */
    @Test
    public void playersStartOnlyWhenPrepared() {
        Application app = RuntimeEnvironment.getApplication();
        int ring = com.valvirex.core.R.raw.ring;
        // ShadowMediaPlayer accepts a data source only if media info was registered for it.
        // Registering the ring's android.resource uri lets a player with that source prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + ring),
                new ShadowMediaPlayer.MediaInfo());
        // A MusicPlayer built on the registered ring is playing straight after construction.
        assertTrue(new MusicPlayer(app, ring, false).mediaPlayer.isPlaying());
        // The player RingUtil returns here must still be stopped after playRing.
        MediaPlayer player = RingUtil.init(app, null, ring);
        RingUtil.playRing(player);
        assertFalse(player.isPlaying());
    }

    @Test
    public void silentNotificationHasNoSound() {
        Application app = RuntimeEnvironment.getApplication();
        // Distinct ids 1 and 2 let the shadow manager return each notification separately; the
        // fifth argument differs between the loud and silent builds.
        SysNotificationBuilder.build(app, "t", "loud", 0, false, 1, null);
        SysNotificationBuilder.build(app, "t", "silent", 0, true, 2, null);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The loud build sets a sound and the silent one leaves it null.
        assertNotNull(Shadows.shadowOf(nm).getNotification(1).sound);
        assertNull(Shadows.shadowOf(nm).getNotification(2).sound);
    }
}
