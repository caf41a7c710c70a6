/*
 * Android service that builds a module container when created, fills it with the app's feature
 * modules, and gives bound clients an AIDL binder that wraps that container. onCreate must run
 * before onBind, because onBind returns the binder built there. The activity proxy module sends
 * its messages back out through that same binder object. After setup the service sends a startup
 * broadcast, and onDestroy tears down every registered module through the container.
 */
package com.valvirex.openapi.service;

import android.app.Service;
import android.content.Intent;
import android.log.LogWriter;
import android.os.IBinder;
import android.os.Message;

import api.intent.IntentActions;

import com.valvirex.openapi.business.BusinessModule;
import com.valvirex.openapi.module.ActivityProxyModule;
import com.valvirex.openapi.module.FloatingwindowModule;

import module.VultureModuleContainer;
import module.audio.AudioModule;
import module.call.CallModule;
import module.network.NetworkModule;
import module.push.PushModule;

/**
 * nemo-app vulture service,
 * main application service, init other modules,
 */

public class NemoAppService extends Service {
    private ServiceAIDLImpl mAIDLImpl = null;
    private VultureModuleContainer mModules = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having set mAIDLImpl; the platform calls onCreate before onBind.
        return mAIDLImpl.asBinder();
    }

    @Override
    public void onCreate() {
        LogWriter.info("NemoAppService onCreate.");
        mModules = new VultureModuleContainer();
        // The container is built first so that the AIDL implementation can be given the same
        // container the modules are added to.
        mAIDLImpl = new ServiceAIDLImpl(mModules);
        // mAIDLImpl is assigned before the modules are registered, so the proxy callback below
        // finds it set.
        initModules();
        //NemoAppService start, to start automation test
        Intent broadcast = new Intent(IntentActions.Receiver.START_AUTOTEST);
        // The extras mark this as the startup event and ask that TCP stay off.
        broadcast.putExtra("msg", "startup");
        broadcast.putExtra("enableTcp", false);
        sendBroadcast(broadcast);

    }

    @Override
    public void onDestroy() {
        LogWriter.info("NemoAppService onDestroy.");
        mModules.destroyModules();
    }

    protected void initModules() {
        // Each Message from the activity proxy module is relayed to bound clients through the AIDL
        // implementation.
        mModules.addModule(new ActivityProxyModule(new ActivityProxyModule.MessageProxy() {
            @Override
            public void onMessage(Message msg) {
                mAIDLImpl.sendMessage(msg);
            }
        }, getApplicationContext()));
        mModules.addModule(new CallModule(getApplicationContext()));
        mModules.addModule(new AudioModule(getApplicationContext()));
        mModules.addModule(new PushModule(getApplicationContext()));
        mModules.addModule(new NetworkModule(getApplicationContext()));
        mModules.addModule(new BusinessModule(getApplicationContext()));
        mModules.addModule(new FloatingwindowModule(getApplicationContext()));
    }
}
