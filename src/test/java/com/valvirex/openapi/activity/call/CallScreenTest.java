package com.valvirex.openapi.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestEnv.engineGot;
import static testsupport.TestEnv.engineLog;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.utils.ResourceUtils;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import api.types.CallMode;
import api.types.CallState;

import com.valvirex.core.R;
import com.valvirex.open.api.ValvirexListener;
import com.valvirex.open.api.impl.ValvirexOpenAPIImpl;
import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.Result;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.activity.call.view.AddOtherMemberAdapter;
import com.valvirex.openapi.activity.call.view.content.ContentCell;
import com.valvirex.openapi.activity.call.view.content.ContentFrame;
import com.valvirex.openapi.activity.call.view.content.InternalContentFrameMetadata;
import com.valvirex.openapi.activity.call.view.content.SliceBitmapMgr;
import com.valvirex.openapi.activity.call.view.svc.ScaleVideoGLSurfaceView;
import com.valvirex.openapi.activity.call.view.svc.VideoCell;
import com.valvirex.openapi.api.IServiceAIDL;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScaleGestureDetector;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import camera.CameraHelper;

import cloud.CloudServer;

import rest.data.UserDevice;
import rest.data.UserProfile;
import rest.model.NemoCircleCollModel;
import rest.model.NemoCircleCollModel.Type;

import testsupport.TestEnv;

import vulture.module.call.nativemedia.NativeDataSourceManager;
import vulture.module.call.sdk.CallSdkJni;

/**
 * The call screen's jobs, each through the screen's own controls, checked where the
 * effect lands: the service, the engine stand-in (its log holds every call the service made on
 * it) or the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    private static final AtomicLong NEXT = new AtomicLong(7100);

    private final List<String> events = new CopyOnWriteArrayList<String>();
    private long me;
    private ValvirexOpenAPIImpl sdk;
    private final CountDownLatch release = new CountDownLatch(1);

    private final ValvirexListener listener = new ValvirexListener() {
        public void onMakeCallMeetingResult(Meeting m, Result r) { events.add("call " + r.getCode()); }
        public void onMakeCallNemoResult(Nemo n, Result r) { events.add("call " + r.getCode()); }
        public void onCreateMeetingResult(Meeting m, Result r) { }
        public void onParticipantChange(int n) { }
        public void onCallStateChange(CallState s) { events.add(s.name()); }
    };

    /**
     * Signs a new user in through the SDK, then: to "conf" calls a new conference, to "nemo" a new
     * nemo device ("<deviceId>@HARD"), to "in" lets the cloud ring the user from "5551@SOFT", to
     * "circle" calls a nemo bound to the user whose circle has user 500000+n as a member (a push
     * loads the circles first).
     * Returns the call screen: ringing, or for an outgoing call, once connected when asked
     * (otherwise the far end is held unanswered).
     */
    private CallActivity call(String to, boolean connected) throws Exception {
        CloudServer cloud = TestEnv.cloud();
        final long n = NEXT.incrementAndGet();
        me = n;
        cloud.addUser(n, "key-" + n);
        sdk = TestEnv.initSdk(listener, true);
        User user = new User(n, "key-" + n, "Ann", "", "");
        final int before = TestEnv.screens.size();
        if (to.equals("in") || to.equals("circle")) {
            // The SDK signs in on a call; to a number the cloud doesn't know, no call goes out.
            sdk.makeCallMeeting(new Meeting("0" + n, null), user);
            waitFor("push connected", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return TestEnv.cloud().isConnected(n);
                }
            });
        }
        if (to.equals("circle")) {
            cloud.addNemo("6" + n, 900000 + n, "Nemo " + n);
            cloud.bindNemo("6" + n, n);
            cloud.addUser(500000 + n, "key-m" + n);
            cloud.addCircleMember("6" + n, 500000 + n);
            cloud.push(n, 3, "{\"events\":[{\"type\":\"NEMO_CIRCLE_REFRESH\",\"timestamp\":1,\"content\":\"{}\"}]}");
            waitFor("circles loaded", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return sdk.getAIDLService().queryNemoCircle().size() == 1;
                }
            });
            sdk.makeCallNemo(new Nemo("6" + n), user);
        } else if (to.equals("in")) {
            cloud.dial(n, "5551@SOFT", "Bob");
            final CallActivity a = screen(before);
            waitFor("incoming view", new Callable<Boolean>() {
                public Boolean call() {
                    View v = a.findViewById(R.id.conn_mt_answer_btn);
                    return v != null && v.isShown();
                }
            });
            return a;
        } else if (to.equals("nemo")) {
            cloud.addNemo("6" + n, 900000 + n, "Nemo " + n);
            sdk.makeCallNemo(new Nemo("6" + n), user);
        } else {
            cloud.addConference("8" + n, null);
            sdk.makeCallMeeting(new Meeting("8" + n, null), user);
        }
        // The call goes out once the screen opens; without connected the far end is held unanswered.
        long end = System.currentTimeMillis() + 20000;
        while (!events.contains("call 200")) {
            assertTrue("number looked up", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (!connected) {
            holdCloud();
        }
        final CallActivity a = screen(before);
        if (connected) {
            waitFor("call connected", new Callable<Boolean>() {
                public Boolean call() {
                    return toolbar(a).getVisible() && cell(a, 1) != null;
                }
            });
        }
        return a;
    }

    /** Keeps the cloud busy (its lock held) until release: meanwhile no far end answers. */
    private void holdCloud() throws Exception {
        final CloudServer cloud = TestEnv.cloud();
        final CountDownLatch held = new CountDownLatch(1);
        Thread t = new Thread() {
            public void run() {
                synchronized (cloud) {
                    held.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        // released
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        held.await();
    }

    /**
     * Lets the cloud go and closes the test's screens, so the next test opens its own. The SDK
     * object keeps the last number and calls it again whenever push connects: a later test's
     * sign-in must not call this test's conference.
     */
    @After
    public void cleanUp() throws Exception {
        release.countDown();
        for (Activity screen : TestEnv.screens) {
            screen.finish();
        }
    }

    private static CallActivity screen(final int before) throws Exception {
        waitFor("call screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestEnv.screens.size() > before;
            }
        });
        return (CallActivity) TestEnv.screens.get(TestEnv.screens.size() - 1);
    }

    private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        TestEnv.waitFor(what, cond);
    }

    private static Toolbar toolbar(CallActivity a) {
        return (Toolbar) a.findViewById(R.id.conversation_toolbar);
    }

    /** Presses the toolbar button that sends this action code. */
    private static View press(CallActivity a, int code) {
        View button = toolbar(a).findViewWithTag(code);
        assertTrue("button " + code + " enabled", button.isEnabled());
        button.performClick();
        return button;
    }

    private static IServiceAIDL service(CallActivity a) {
        return a.getAIDLService();
    }

    /** Reports an engine event to the service, as the engine does. */
    private static void engineSays(String function, String json) throws Exception {
        Field f = CallSdkJni.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((CallSdkJni.JniListener) f.get(null)).onJniMessage(function, json);
    }

    private void waitForEvent(final String e) throws Exception {
        waitFor(e, new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(e);
            }
        });
    }

    private static Callable<Boolean> muted(final IServiceAIDL s, final boolean mute) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return s.isMuteInput() == mute;
            }
        };
    }

    /** Waits, letting the clock run, until the view is shown (or, with shown false, gone). */
    private static void waitShown(String what, final View v, final boolean shown) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return v.isShown() == shown;
            }
        });
    }

    /** A finger's taps on a view (two make a double tap), then the wait that confirms a single tap. */
    private static void tap(View v, float x, float y, int taps) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** The far end picture of participant pid (the engine numbers them from 1) in the video area, or null. */
    private static VideoCell cell(CallActivity a, int pid) {
        ViewGroup group = (ViewGroup) a.findViewById(R.id.render_bg);
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof VideoCell && ((VideoCell) v).getLayoutInfo() != null
                    && !"LocalPreviewID".equals(((VideoCell) v).getLayoutInfo().getDataSourceID())
                    && ((VideoCell) v).getLayoutInfo().getParticipantId() == pid) {
                return (VideoCell) v;
            }
        }
        return null;
    }

    /** The engine's layout report: one received picture per uri, participant ids from 1. */
    private static void engineLayout(int index, int feccOri, String... uris) throws Exception {
        StringBuilder cells = new StringBuilder();
        for (int k = 0; k < uris.length; k++) {
            cells.append(k == 0 ? "" : ",").append("{\"dataSourceID\":\"RV").append(index).append('-').append(k + 1)
                    .append("\",\"participantId\":").append(k + 1).append(",\"feccOri\":").append(feccOri)
                    .append(",\"remoteID\":\"").append(uris[k]).append("\",\"remoteType\":\"")
                    .append(uris[k].substring(uris[k].indexOf('@') + 1)).append("\",\"remoteName\":\"")
                    .append(Base64.getEncoder().encodeToString(uris[k].getBytes("UTF-8")))
                    .append("\",\"layoutVideoState\":\"kLayoutStateReceived\"}");
        }
        engineSays("onLayoutChanged", "{\"layoutIsLandscape\":true,\"showContent\":false,\"participantsCount\":"
                + (uris.length + 1) + ",\"layoutInfos\":[" + cells + "]}");
    }

    /** While the far end rings, the outgoing view's cancel ends the call. */
    @Test
    public void outgoingViewCancels() throws Exception {
        final CallActivity a = call("conf", false);
        waitFor("outgoing view", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                View cancel = a.findViewById(R.id.conn_mt_cancelcall_btn);
                return cancel != null && cancel.isShown() && service(a).isInCall();
            }
        });
        // The service put the prepare result (the call index) on the screen's queue with the session.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.conn_mt_cancelcall_btn).performClick();
        waitFor("call ended", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        waitForEvent("CALL_STATE_DISCONNECTED");
        assertFalse(events.contains("CALL_STATE_CONNECTED"));
        assertFalse(sdk.getAIDLService().isInCall());
    }

    /** A far end dials the user; the incoming view's reject ends the call. */
    @Test
    public void incomingCallRejected() throws Exception {
        final CallActivity a = call("in", false);
        a.findViewById(R.id.conn_mt_endcall_btn).performClick();
        waitFor("rejected", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertFalse(sdk.getAIDLService().isInCall());
        assertFalse(events.contains("CALL_STATE_CONNECTED"));
    }

    /** Answering connects the call and shows the caller. */
    @Test
    public void incomingCallAnswered() throws Exception {
        final CallActivity a = call("in", false);
        a.findViewById(R.id.conn_mt_answer_btn).performClick();
        waitFor("answered", new Callable<Boolean>() {
            public Boolean call() {
                return toolbar(a).getVisible() && cell(a, 1) != null;
            }
        });
        assertEquals("5551@SOFT", cell(a, 1).getLayoutInfo().getRemoteID());
        assertTrue(service(a).isInCall());
    }

    /** Mic, switch camera, camera, speaker, conference manager mute, howling, volume keys, audio only. */
    @Test
    public void audioAndVideoControls() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        final CallActivity a = call("conf", true);
        IServiceAIDL s = service(a);
        int index = s.getOngoingSession().getCallIndex();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

        // mic: muted in the service and told to the engine; pressed again, back on
        int mark = engineLog().length();
        assertTrue(press(a, 6).isSelected());
        assertTrue(s.isMuteInput());
        engineGot(mark, "mute", "MeidaType_Audio", "\"isMute\":true");
        assertFalse(press(a, 6).isSelected());
        assertFalse(s.isMuteInput());

        // switch camera: the other camera opens and the button comes back
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        press(a, 8);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(toolbar(a).findViewWithTag(8).isEnabled());

        // camera: the engine stops the local video
        mark = engineLog().length();
        assertTrue(press(a, 9).isSelected());
        engineGot(mark, "mute", "MeidaType_PeopleVideo", "\"isMute\":true");
        press(a, 9);

        // speaker off, then on
        assertTrue(audio.isSpeakerphoneOn());
        press(a, 26);
        assertFalse(audio.isSpeakerphoneOn());
        press(a, 26);
        assertTrue(audio.isSpeakerphoneOn());

        // the conference manager mutes and unmutes the mic
        engineSays("onConfMgmtStateChanged", "{\"callIndex\":" + index + ",\"muteIsDisabled\":true}");
        waitFor("muted by the manager", muted(s, true));
        assertTrue(toolbar(a).getMuteState());
        engineSays("onConfMgmtStateChanged", "{\"callIndex\":" + index + ",\"muteIsDisabled\":false}");
        waitFor("unmuted by the manager", muted(s, false));

        // howling mutes mic and speaker and offers "enable voice", which brings both back
        mark = engineLog().length();
        engineSays("onHowlingDetected", "{\"howlingDetected\":true}");
        final View enableVoice = toolbar(a).findViewWithTag(18);
        waitFor("enable voice offered", new Callable<Boolean>() {
            public Boolean call() {
                return enableVoice.isShown();
            }
        });
        assertTrue(s.isMuteInput());
        engineGot(mark, "setAudioEvent", "speaker mute");
        mark = engineLog().length();
        press(a, 18);
        assertFalse(s.isMuteInput());
        engineGot(mark, "setAudioEvent", "speaker unmute");

        // volume keys step the call volume
        int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // audio only: the call changes mode, video tools go off
        mark = engineLog().length();
        press(a, 25);
        engineGot(mark, "changeCallMode", "CallMode_AudioOnly");
        assertEquals(CallMode.CallMode_AudioOnly, s.getOngoingSession().getCallMode());
        assertFalse(toolbar(a).findViewWithTag(7).isEnabled());
    }

    /** Once the engine releases the local video stream (3006), the camera's frames no longer feed it. */
    @Test
    public void releasedLocalVideoIsNoLongerFed() throws Exception {
        CallActivity a = call("conf", true);
        String id = "LV" + service(a).getOngoingSession().getCallIndex();
        engineSays("onVideoStreamRequested", "{\"sourceId\":\"" + id + "\",\"width\":\"64\",\"height\":\"36\",\"framerate\":\"15\"}");
        ShadowLooper.idleMainLooper();
        ShadowCamera camera = Shadows.shadowOf((Camera) field(field(field(a, "cameraHelper"), "mCameraHolder"), "mCamera"));
        camera.invokePreviewCallback(new byte[64 * 36 * 3 / 2]);
        assertEquals(0, NativeDataSourceManager.getVideoData(id).data[0]);
        engineSays("onVideoStreamReleased", "{\"sourceId\":\"" + id + "\"}");
        ShadowLooper.idleMainLooper();
        Thread.sleep(100); // past the fill's frame interval
        byte[] frame = new byte[64 * 36 * 3 / 2];
        Arrays.fill(frame, (byte) 1);
        camera.invokePreviewCallback(frame);
        assertEquals(0, NativeDataSourceManager.getVideoData(id).data[0]);
    }

    /** The call screen's teardown (destroy) also stops the camera's orientation listener. */
    @Test
    public void cameraTeardownStopsOrientationListener() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = Shadows.shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CameraHelper helper = new CameraHelper(app, null);
        helper.requestCamera();
        assertFalse(sensors.getListeners().isEmpty());
        helper.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Recording a nemo of the user's circles, with the recording bar. */
    @Test
    public void recordingOnANemo() throws Exception {
        final CallActivity a = call("circle", true);
        assertTrue(cell(a, 1).getLayoutInfo().getRemoteID().endsWith("@HARD"));
        int mark = engineLog().length();
        press(a, 4);
        engineGot(mark, "requestStartRecording", cell(a, 1).getLayoutInfo().getRemoteID());
        View bar = a.findViewById(R.id.conversation_recordingbar);
        waitShown("recording bar", bar, true);
        assertTrue(toolbar(a).findViewWithTag(4).isSelected());
        TextView timer = (TextView) a.findViewById(R.id.video_recording_timer);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(timer.getText().toString().equals(a.getString(R.string.recording_text_preparing)));

        mark = engineLog().length();
        toolbar(a).findViewWithTag(4).performClick();
        engineGot(mark, "requestStopRecording");
        waitFor("recording stopped", new Callable<Boolean>() {
            public Boolean call() {
                return !toolbar(a).isRecording();
            }
        });
        assertFalse(bar.isShown());
    }

    /** The screenshot of the main picture lands in the gallery. */
    @Test
    public void screenshotOfTheMainPicture() throws Exception {
        CallActivity a = call("conf", true);
        int index = service(a).getOngoingSession().getCallIndex();
        // The camera's frame, which the stand-in engine loops back as the far end's picture.
        NativeDataSourceManager.putVideoData("LV" + index, new byte[64 * 36 * 3 / 2], 64, 36, 0);
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        press(a, 7);
        waitFor("picture saved", new Callable<Boolean>() {
            public Boolean call() {
                String[] files = pictures.list();
                return files != null && files.length == 1 && files[0].startsWith("capture_");
            }
        });
        assertTrue(pictures.listFiles()[0].length() > 0);
    }

    /** The far-end camera buttons (tap steps, hold turns until release) and double tap. */
    @Test
    public void farEndCameraControl() throws Exception {
        CallActivity a = call("nemo", true);
        int index = service(a).getOngoingSession().getCallIndex();
        String nemo = cell(a, 1).getLayoutInfo().getRemoteID();
        // The nemo reports a camera that pans and tilts.
        engineLayout(index, 6, nemo);
        final View right = toolbar(a).findViewWithTag(16);
        waitShown("camera buttons", right, true);

        int mark = engineLog().length();
        press(a, 15);
        engineGot(mark, "farEndHardwareControl", "FECC_STEP_LEFT");
        press(a, 22);
        engineGot(mark, "farEndHardwareControl", "TILT_CAMERA_STEP_UP");
        press(a, 23);
        engineGot(mark, "farEndHardwareControl", "TILT_CAMERA_STEP_DOWN");
        right.performLongClick();
        engineGot(mark, "farEndHardwareControl", "FECC_TURN_RIGHT");
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        engineGot(mark, "farEndHardwareControl", "\"FECC_TURN_STOP\"");

        // A double tap right of the middle turns the camera right.
        mark = engineLog().length();
        VideoCell main = cell(a, 1);
        tap(main, main.getWidth() * 3 / 4f, main.getHeight() / 2f, 2);
        engineGot(mark, "farEndHardwareControl", "FECC_STEP_RIGHT");
    }

    /** The buzzer rings the nemo and plays its animation once. */
    @Test
    public void buzzerRingsTheNemo() throws Exception {
        CallActivity a = call("nemo", true);
        String nemo = cell(a, 1).getLayoutInfo().getRemoteID();
        // a nemo in none of the user's circles can't be recorded
        assertFalse(toolbar(a).findViewWithTag(4).isEnabled());
        int mark = engineLog().length();
        View buzzer = press(a, 17);
        assertTrue(buzzer.isSelected());
        View animation = a.findViewById(R.id.call_animation_view);
        assertTrue(animation.isShown());
        engineGot(mark, "startPlaySound", "buzzer");
        engineGot(mark, "callEventNotify", nemo, "CALL_EVENT_BUZZER");
        // three loops of twelve frames at 12 fps, then the animation goes
        waitShown("animation over", animation, false);
    }

    /** The add panel lists the circle; a member picked is invited (pending while rung) and cancelled. */
    @Test
    public void addACircleMemberAndCancel() throws Exception {
        final CallActivity a = call("circle", true);
        final String member = (500000 + me) + "@SOFT";
        View panel = a.findViewById(R.id.conversation_add_other);
        press(a, 19);
        waitShown("add panel", panel, true);
        assertTrue(text(panel, "Nemo " + me) != null);
        ((View) text(panel, String.valueOf(500000 + me)).getParent()).findViewById(R.id.picture).performClick();
        int mark = engineLog().length();
        panel.findViewById(R.id.add_other).performClick();
        engineGot(mark, "addOtherCallee", member);
        waitShown("add panel hidden", panel, false);
        final ViewGroup group = (ViewGroup) a.findViewById(R.id.render_bg);
        View invitee = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof VideoCell && member.equals(((VideoCell) v).getLayoutInfo().getRemoteID())) {
                invitee = v;
            }
        }
        // the member is offline: still rung, so its cell keeps the cancel button
        assertTrue(invitee.findViewWithTag(203).isShown());
        mark = engineLog().length();
        invitee.findViewWithTag(203).performClick();
        engineGot(mark, "cancelAddCallee", member);
        assertTrue(invitee.getParent() == null);
    }

    /** Adding a user who is no contact puts a nameless placeholder up and invites the user. */
    @Test
    public void addAUserWhoIsNoContact() throws Exception {
        CallActivity a = call("conf", true);
        Bundle args = new Bundle();
        args.putStringArrayList(CallActivity.CALL_EVENT_ADDOTHER, new ArrayList<String>(Arrays.asList("9" + me + "@SOFT")));
        int mark = engineLog().length();
        a.onUserAction(200, args);
        engineGot(mark, "addOtherCallee", "9" + me + "@SOFT");
    }

    /** A member cell reused for another kind of member shows only that member's state. */
    @Test
    public void memberCellsReusedAcrossKinds() {
        Context ctx = RuntimeEnvironment.getApplication();
        ResourceUtils.init(ctx);
        NemoCircleCollModel user = new NemoCircleCollModel(Type.USER, new UserProfile(), false);
        NemoCircleCollModel nemo = new NemoCircleCollModel(Type.NEMO, new UserDevice(), false);
        user.setIncalling(true);
        user.setActionAddOtherMode(true);
        nemo.setActionAddOtherMode(true);
        AddOtherMemberAdapter adapter = new AddOtherMemberAdapter(ctx, Arrays.asList(user, nemo,
                new NemoCircleCollModel(Type.USER, new UserProfile(), false)));
        View cell = adapter.getView(0, null, new FrameLayout(ctx));
        adapter.getView(1, cell, null);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.picture_device).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.action_addother_user).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.prompt_in_calling).getVisibility());
        adapter.getView(2, cell, null);
        assertEquals(View.GONE, cell.findViewById(R.id.action_addother_device).getVisibility());
        assertEquals(null, ((ImageView) cell.findViewById(R.id.picture)).getColorFilter());
    }

    /** The view showing exactly this text under root, or null. */
    private static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A call arriving during a call: reject says busy, accept takes it over. */
    @Test
    public void invitationWhileInACall() throws Exception {
        final CallActivity a = call("conf", true);
        final View panel = a.findViewById(R.id.conversation_addother_conference);
        int mark = engineLog().length();
        TestEnv.cloud().dial(me, "5561@SOFT", "Carol");
        waitShown("invitation", panel, true);
        panel.findViewById(R.id.conn_mt_endcall_btn).performClick();
        engineGot(mark, "dropCall", "busy");

        mark = engineLog().length();
        TestEnv.cloud().dial(me, "5562@SOFT", "Dan");
        waitShown("second invitation", panel, true);
        panel.findViewById(R.id.conn_mt_answer_btn).performClick();
        engineGot(mark, "answerCall", "5562@SOFT", "\"isReplace\":true");
        waitFor("the new call's picture", new Callable<Boolean>() {
            public Boolean call() {
                return "5562@SOFT".equals(cell(a, 1).getLayoutInfo().getRemoteID());
            }
        });
    }

    /** Taps on the invitation while it fades out send nothing more. */
    @Test
    public void invitationAnsweredOnce() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        AddOtherConference panel = new AddOtherConference(RuntimeEnvironment.getApplication());
        final List<Integer> sent = new ArrayList<Integer>();
        panel.setActionListener(new UserActionListener() {
            public void onUserAction(int action, Bundle args) { sent.add(action); }
        });
        panel.setCallInfo(new Bundle());
        panel.showAddOtherConference();
        panel.setVisible(true);
        panel.findViewById(R.id.conn_mt_answer_btn).performClick();
        panel.findViewById(R.id.conn_mt_answer_btn).performClick();
        panel.findViewById(R.id.conn_mt_endcall_btn).performClick();
        assertEquals(Arrays.asList(202), sent);
    }

    /** The statistics and roster panels open and close; the media dump is asked for. */
    @Test
    public void statisticsRosterAndDump() throws Exception {
        final CallActivity a = call("conf", true);
        String conf = cell(a, 1).getLayoutInfo().getRemoteID();
        // a second far end: a nemo joins the conference
        String hall = (990000 + me) + "@HARD";
        TestEnv.cloud().addNemo("9" + me, 990000 + me, "Hall " + me);
        service(a).addother(service(a).getOngoingSession().getCallIndex(), null,
                new java.util.ArrayList<String>(java.util.Collections.singletonList(hall)));
        waitFor("two far ends", new Callable<Boolean>() {
            public Boolean call() {
                return cell(a, 2) != null;
            }
        });
        ViewGroup stats = (ViewGroup) a.findViewById(R.id.conversation_statics);
        press(a, 101);
        assertTrue(stats.isShown());
        String statsText = ((TextView) stats.getChildAt(0)).getText().toString();
        assertTrue(statsText.contains(conf));
        assertFalse(statsText.contains("layoutStatistics"));
        press(a, 101);
        assertFalse(stats.isShown());

        ViewGroup roster = (ViewGroup) a.findViewById(R.id.conversation_roster);
        press(a, 103);
        assertTrue(roster.isShown());
        String rosterText = ((TextView) roster.getChildAt(0)).getText().toString();
        assertTrue(rosterText, rosterText.contains(conf) && rosterText.contains(hall));
        press(a, 103);
        assertFalse(roster.isShown());

        int mark = engineLog().length();
        press(a, 105);
        engineGot(mark, "saveDump");
    }

    /** Pictures of the layout, toolbar and observer strip on a tap, pin, video status bar. */
    @Test
    public void layoutPinAndVideoStatus() throws Exception {
        final CallActivity a = call("conf", true);
        int index = service(a).getOngoingSession().getCallIndex();
        engineLayout(index, 0, "7001@SOFT", "7002@SOFT");
        waitFor("two pictures", new Callable<Boolean>() {
            public Boolean call() {
                return cell(a, 2) != null;
            }
        });
        VideoCell main = cell(a, 1);
        VideoCell thumbnail = cell(a, 2);
        assertTrue(thumbnail.getWidth() < main.getWidth());

        // a tap on the main picture hides the toolbar and shows the observer strip
        tap(main, 5, 5, 1);
        assertFalse(toolbar(a).isShown());
        assertTrue(a.findViewById(R.id.other_observers).isShown());

        // a tap on a thumbnail pins that participant (the engine then lays the call out again)
        int mark = engineLog().length();
        tap(thumbnail, 5, 5, 1);
        engineGot(mark, "setLayoutForceTarget", "\"participantId\":2");

        // the engine reports poor video: the status bar says why
        View bar = a.findViewById(R.id.conversation_videostatus_bar);
        engineSays("onVideoStatusChange", "{\"videoStatus\":4}");
        waitShown("video status", bar, true);
        assertEquals(a.getString(R.string.video_status_network_error),
                ((TextView) bar.findViewById(R.id.video_status_text)).getText().toString());
        engineSays("onVideoStatusChange", "{\"videoStatus\":0}");
        waitShown("video status gone", bar, false);
    }

    /** A pinch at the top of a picture keeps its top edge in place. */
    @Test
    public void pinchAtTheTopKeepsTheTop() throws Exception {
        ScaleVideoGLSurfaceView v = new ScaleVideoGLSurfaceView(RuntimeEnvironment.getApplication());
        v.layout(0, 0, 320, 180);
        ScaleGestureDetector d = (ScaleGestureDetector) field(v, "mScaleGestureDetector");
        ShadowScaleGestureDetector pinch = Shadows.shadowOf(d);
        pinch.setScaleFactor(2);
        pinch.setFocusXY(160, 0);
        pinch.getListener().onScale(d);
        assertEquals(1f, (Float) field(v, "vertices_top"), 0.001f);
    }

    /** Shared content shows, its first frame replaces the loading picture, a tap makes it big. */
    @Test
    public void sharedContent() throws Exception {
        final CallActivity a = call("conf", true);
        int index = service(a).getOngoingSession().getCallIndex();
        HttpServer content = contentServer();
        try {
            engineSays("onContentStateChanged", "{\"callIndex\":" + index + ",\"clientId\":1,\"contentState\":"
                    + "\"CONTENT_STATE_RECEIVING\",\"contentResourceId\":\"r1\",\"contentKey\":\"\",\"restUrl\":\"http://"
                    + CloudServer.HOST + ":" + content.getAddress().getPort() + "\"}");
            final ContentCell cell = contentCell(a);
            waitShown("content", cell, true);
            // the first frame replaces the loading picture (the cell's top child)
            waitFor("frame shown", new Callable<Boolean>() {
                public Boolean call() {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    return cell.getChildAt(cell.getChildCount() - 1).getVisibility() == View.GONE;
                }
            });
            // a tap on the content thumbnail makes it the main picture
            int mark = engineLog().length();
            tap(cell, 5, 5, 1);
            engineGot(mark, "setContentMode", "\"isThumbnail\":false");
            assertEquals(((View) cell.getParent()).getWidth(), cell.getWidth());
        } finally {
            content.stop(0);
        }
    }

    private static ContentCell contentCell(CallActivity a) {
        ViewGroup group = (ViewGroup) a.findViewById(R.id.render_bg);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ContentCell) {
                return (ContentCell) group.getChildAt(i);
            }
        }
        return null;
    }

    /** The far end's content server: every fetch gets one frame, a 64x36 picture in one slice. */
    private static HttpServer contentServer() throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("metadata.txt"));
        out.write(("{\"type\":\"frames\",\"content\":\"{\\\"seq\\\":1,\\\"width\\\":64,\\\"height\\\":36,"
                + "\\\"sliceWidth\\\":64,\\\"sliceHeight\\\":36,\\\"slices\\\":[{\\\"cellId\\\":0,"
                + "\\\"fileName\\\":\\\"0.jpg\\\"}]}\"}").getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("0.jpg"));
        out.write(jpg.toByteArray());
        out.close();
        final byte[] frame = zip.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(CloudServer.HOST, 0), 0);
        server.createContext("/content_server/v1/getcontent", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.sendResponseHeaders(200, frame.length);
                ex.getResponseBody().write(frame);
                ex.close();
            }
        });
        server.start();
        return server;
    }

    /** After a frame with a slice outside the grid, the next frame of that size shows. */
    @Test
    public void contentShowsAfterABadSlice() throws Exception {
        SliceBitmapMgr slices = new SliceBitmapMgr();
        assertFalse(slices.update(frame(5)));
        assertTrue(slices.update(frame(0)));
        assertTrue(slices.checkValid());
    }

    /** A 64x36 content frame of one slice, numbered cell. */
    private static ContentFrame frame(int cell) throws Exception {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        InternalContentFrameMetadata m = new InternalContentFrameMetadata();
        m.setWidth(64);
        m.setHeight(36);
        m.setSliceWidth(64);
        m.setSliceHeight(36);
        m.setSlices(new HashMap<Integer, String>(Collections.singletonMap(cell, "0.jpg")));
        ContentFrame f = new ContentFrame();
        f.setMetadata(m);
        f.setData(new HashMap<String, byte[]>(Collections.singletonMap("0.jpg", jpg.toByteArray())));
        return f;
    }

    /** A phone call mutes the mic; a pause of three minutes drops the call. */
    @Test
    public void phoneCallMutesAndLongPauseDrops() throws Exception {
        final CallActivity a = call("conf", true);
        IServiceAIDL s = service(a);
        TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor("mic muted by the phone call", muted(s, true));
        assertTrue(toolbar(a).getMuteState());

        // A pause under three minutes keeps the call; three minutes drop it.
        Instrumentation screen = new Instrumentation();
        screen.callActivityOnPause(a);
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);
        screen.callActivityOnResume(a);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(a.isFinishing());
        screen.callActivityOnPause(a);
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        waitFor("call dropped", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertFalse(s.isInCall());
    }

    /** Signed in elsewhere (kicked out), the call ends. */
    @Test
    public void kickedOutEndsTheCall() throws Exception {
        final CallActivity a = call("conf", true);
        TestEnv.cloud().kick(me, 4001);
        waitFor("call ended", new Callable<Boolean>() {
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return a.isFinishing();
            }
        });
        waitForEvent("CALL_STATE_DISCONNECTED");
    }

    /** A call hung up, its closed screen keeps no hang-up pending. */
    @Test
    public void closedScreenKeepsNoHangUp() throws Exception {
        final CallActivity a = call("conf", true);
        press(a, 3);
        waitFor("call ended", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        new Instrumentation().callActivityOnPause(a);
        new Instrumentation().callActivityOnDestroy(a);
        Runnable hangUp = (Runnable) field(a, "disconnectCallRunnable");
        assertFalse(((android.os.Handler) field(a, "disconnectCallHandler")).hasCallbacks(hangUp));
    }
}
