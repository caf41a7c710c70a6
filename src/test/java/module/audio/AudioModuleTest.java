package module.audio;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The audio module's parts a call's audio streams drive: capture, playback and audio focus. */
@RunWith(RobolectricTestRunner.class)
public class AudioModuleTest {

    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void captureStopsBeforeItStarted() {
        AudioCapture capture = new AudioCapture(app);
        capture.initRecorder(MediaRecorder.AudioSource.MIC, 16000, false);
        capture.stopCapture();
    }

    @Test
    public void playStopsBeforeItStarted() {
        AudioPlay play = new AudioPlay();
        play.initPlay(AudioManager.STREAM_VOICE_CALL, 16000);
        play.stopPlay();
    }

    /** Closing while a received stream plays gives the focus it asked for back. */
    @Test
    public void closeGivesUpAudioFocus() throws Exception {
        Field instance = AudioFocusManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton keeps an earlier test's context otherwise
        AudioHandler handler = new AudioHandler(app, null);
        handler.handleAudioStreamReceived("RA1");
        handler.close();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(Shadows.shadowOf(am).getLastAbandonedAudioFocusListener());
    }
}
