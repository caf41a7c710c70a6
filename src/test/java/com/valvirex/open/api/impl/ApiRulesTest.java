/*
 * Binds the SDK to a Binder whose queryLocalInterface returns a dynamic proxy of IServiceAIDL, so
 * calls on the interface are recorded by method name instead of being run. Once the
 * registerCallback made on connect has been seen and removed, two makeCallMeeting calls are made,
 * one with an empty number and one with an empty name. Each must report code 0 and add nothing to
 * serviceCalls. The test ends by disconnecting its connections.
 */
package com.valvirex.open.api.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IInterface;

import api.types.CallState;

import com.valvirex.open.api.ValvirexListener;
import com.valvirex.open.api.model.Meeting;
import com.valvirex.open.api.model.Nemo;
import com.valvirex.open.api.model.Result;
import com.valvirex.open.api.model.User;
import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.service.NemoAppService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import testsupport.TestEnv;

/** The input rules of makeCallMeeting: bad input fails at once and never reaches the service. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Every method name the proxy receives, apart from asBinder, in call order.
     */
    final List<String> serviceCalls = new CopyOnWriteArrayList<String>();

    @Test
    public void badMeetingInputFailsWithoutAServiceCall() throws Exception {
        // The SDK binds to a service that only records what it is asked.
        final Binder binder = new Binder() {
            final IServiceAIDL recorder = (IServiceAIDL) Proxy.newProxyInstance(IServiceAIDL.class.getClassLoader(),
                    new Class<?>[]{IServiceAIDL.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) {
                            // asBinder must hand back the outer Binder. binder() exists because
                            // inside the handler this refers to the InvocationHandler.
                            if (m.getName().equals("asBinder")) {
                                return binder();
                            }
                            serviceCalls.add(m.getName());
                            // Every recorded call returns null.
                            return null;
                        }
                    });

            Binder binder() {
                return this;
            }

            // Returning the proxy here makes an AIDL Stub's asInterface use it in-process instead
            // of a remote proxy.
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return recorder;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // The SDK binds to NemoAppService's component, so this entry routes its bind to the
        // recorder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoAppService.class), binder);
        ValvirexOpenAPIImpl sdk = TestEnv.initSdk(new ValvirexListener() {
            public void onMakeCallMeetingResult(Meeting m, Result r) { events.add("meeting " + r.getCode()); }
            public void onMakeCallNemoResult(Nemo n, Result r) { events.add("nemo " + r.getCode()); }
            public void onCreateMeetingResult(Meeting m, Result r) { events.add("create " + r.getCode()); }
            public void onParticipantChange(int n) { events.add("participants " + n); }
            public void onCallStateChange(CallState s) { events.add(s.name()); }
        }, false);
        TestEnv.waitFor("bound to the recorder", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once registerCallback has been recorded. Removing it leaves
                // serviceCalls holding only what the meeting calls send.
                return serviceCalls.remove("registerCallback");
            }
        });
        sdk.makeCallMeeting(new Meeting("", null), new User(0, null, "Guest", null, null));
        sdk.makeCallMeeting(new Meeting("9301", null), new User(0, null, "", null, null));
        // Both results are present without any wait, so each rejection is reported before
        // makeCallMeeting returns.
        assertEquals("[meeting 0, meeting 0]", events.toString());
        // Neither rejected call reached the service.
        assertEquals("[]", serviceCalls.toString());
        // The recorder "dies", so later tests' SDK binds the real service again.
        for (ServiceConnection c : Shadows.shadowOf(app).getBoundServiceConnections()) {
            // Each connection is told its service is gone.
            c.onServiceDisconnected(new ComponentName(app, NemoAppService.class));
        }
    }
}
