package module.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import api.media.SDKLayoutInfo;
import api.types.CallMode;
import api.types.CallState;
import api.types.CalleeStateInfo;
import api.types.MakeCallResult;
import api.types.PeerType;
import api.types.RecordingState;
import api.types.ReportEvent;
import api.types.RemoteUri;

import com.valvirex.open.api.impl.ValvirexOpenAPIHelper;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.activity.call.CallActivity;
import com.valvirex.openapi.api.IServiceAIDL;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestEnv;

import vulture.module.call.sdk.CallSdkJni;

/**
 * Calls, from a bound client of the service through the call module, the engine
 * stand-in, PushModule and the cloud stand-in, back to the client's Messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class CallModuleTest {

    IServiceAIDL service;
    final TestEnv.Inbox inbox = new TestEnv.Inbox();

    /** Binds, signs in as a new cloud user and waits for push (1000): the call module then can call. */
    void login(long id) throws Exception {
        TestEnv.cloud().addUser(id, "key-" + id);
        service = TestEnv.bindService();
        service.registerCallback(inbox.messenger);
        service.initLoginResponse(ValvirexOpenAPIHelper.generateLoginResponse(new User(id, "key-" + id, "Ann", "", ""), false));
        inbox.await(1000);
    }

    /** Waits for a message with this what whose Bundle holds all the key/value pairs given. */
    Bundle await(final int what, final Object... keyValues) throws Exception {
        final Bundle[] found = new Bundle[1];
        TestEnv.waitFor(what + " " + Arrays.toString(keyValues), new Callable<Boolean>() {
            public Boolean call() {
                for (Message m : inbox.messages) {
                    boolean match = m.what == what;
                    for (int i = 0; match && i < keyValues.length; i += 2) {
                        match = keyValues[i + 1].equals(m.getData().get((String) keyValues[i]));
                    }
                    if (match) {
                        found[0] = m.getData();
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Places a call to uri with prepareCall and waits until it is connected; returns its call index. */
    int call(String uri) throws Exception {
        service.prepareCall(new RemoteUri(uri), PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, "", "", "");
        MakeCallResult result = await(3038).getParcelable("prepareCallResult");
        assertTrue(result.isSucceed());
        await(3003, "callIndex", result.getCallIndex(), "state", CallState.CALL_STATE_CONNECTED);
        return result.getCallIndex();
    }

    /** Waits for the call screen the incoming call (3002) opened; returns the call index it shows. */
    int ringing(final int screensBefore) throws Exception {
        TestEnv.waitFor("incoming call screen", new Callable<Boolean>() {
            public Boolean call() {
                return TestEnv.screens.size() > screensBefore;
            }
        });
        Intent screen = TestEnv.screens.get(TestEnv.screens.size() - 1).getIntent();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("intent.action.call.incoming_call", screen.getAction());
        return screen.getIntExtra("callIndex", -1);
    }

    /** A call report made with its setters, as the business module tags a CDR with the device, formats. */
    @Test
    public void reportEventBuiltWithSettersFormats() {
        ReportEvent event = new ReportEvent();
        event.setCollection(ReportEvent.EVENT_CALL);
        event.setDevice("12:Android:Ann:1.0");
        assertEquals("12:Android:Ann:1.0;null;CallEvent;null;null;null", event.toString());
    }

    /** An outgoing call: the far end answers, its layout arrives; dropCall ends the call. */
    @Test
    public void outgoingCallConnectsAndDropCallEndsIt() throws Exception {
        TestEnv.cloud().addConference("47101", null);
        login(47011);
        int callIndex = call("47101@CONFNO");
        List<SDKLayoutInfo> layout = await(3025).getParcelableArrayList("layoutInfos");
        assertEquals("47101@CONFNO", layout.get(0).getRemoteID());
        service.dropCall(callIndex, "hangup");
        await(3003, "callIndex", callIndex, "state", CallState.CALL_STATE_DISCONNECTED);
    }

    /** An incoming call: a far end dials this user; answered, the call connects and sdkDropCall ends it. */
    @Test
    public void incomingCallIsAnsweredAndSdkDropCallEndsIt() throws Exception {
        login(47012);
        RemoteUri far = new RemoteUri("47912@SOFT");
        TestEnv.cloud().dial(47012, far.getUri(), "Bob");
        int callIndex = ringing(TestEnv.screens.size());
        service.answerCall(callIndex, far, PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, false);
        await(3003, "callIndex", callIndex, "state", CallState.CALL_STATE_CONNECTED);
        service.sdkDropCall("hangup");
        await(3003, "callIndex", callIndex, "state", CallState.CALL_STATE_DISCONNECTED);
    }

    /** dropCall on a ringing call rejects it. */
    @Test
    public void incomingCallIsRejectedWithDropCall() throws Exception {
        login(47015);
        TestEnv.cloud().dial(47015, "47915@SOFT", "Bob");
        int callIndex = ringing(TestEnv.screens.size());
        service.dropCall(callIndex, "reject");
        await(3003, "callIndex", callIndex, "state", CallState.CALL_STATE_DISCONNECTED, "reason", "reject");
    }

    /** Recording: start and stop each report their states (3004). */
    @Test
    public void recordingReportsItsStates() throws Exception {
        TestEnv.cloud().addConference("47102", null);
        login(47013);
        int callIndex = call("47102@CONFNO");
        service.startRecording(callIndex, "47102", false);
        await(3004, "state", RecordingState.RECORDING_STATE_STARTING);
        await(3004, "state", RecordingState.RECORDING_STATE_ACTING);
        service.stopRecording(callIndex, "47102");
        await(3004, "state", RecordingState.RECORDING_STATE_STOPING);
        await(3004, "state", RecordingState.RECORDING_STATE_IDLE);
    }

    /** Adding a party: the invitee's state (3035) and a layout with it (3025) reach the client. */
    @Test
    public void addotherReportsTheInviteeAndANewLayout() throws Exception {
        TestEnv.cloud().addConference("47103", null);
        TestEnv.cloud().addNemo("47104", 47105, "Hall");
        login(47014);
        int callIndex = call("47103@CONFNO");
        service.addother(callIndex, null, new ArrayList<String>(Arrays.asList("47105@HARD")));
        CalleeStateInfo invitee = (CalleeStateInfo) await(3035).getSerializable("CalleeStateInfo");
        assertEquals("47105@HARD true", invitee.getRemoteURI() + " " + invitee.getIsSuccess());
        List<SDKLayoutInfo> layout = await(3025, "participantsCount", 3).getParcelableArrayList("layoutInfos");
        assertEquals("47105@HARD", layout.get(1).getRemoteID());
    }

    /** The presentation password a content state change carries stays out of the log. */
    @Test
    public void contentPasswordStaysOutOfTheLog() throws Exception {
        service = TestEnv.bindService();
        service.registerCallback(inbox.messenger);
        Field engine = CallSdkJni.class.getDeclaredField("listener");
        engine.setAccessible(true);
        ((CallSdkJni.JniListener) engine.get(null)).onJniMessage("onContentStateChanged", "{\"callIndex\":1,\"clientId\":1,"
                + "\"contentState\":\"CONTENT_STATE_RECEIVING\",\"contentKey\":\"pw-47016\"}");
        assertEquals("pw-47016", await(3040).getString("contentKey"));
        assertFalse(TestEnv.engineLog().contains("pw-47016"));
    }
}
