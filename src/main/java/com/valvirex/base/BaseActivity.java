package com.valvirex.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.log.LogWriter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import api.intent.IntentActions;

import com.valvirex.openapi.api.IServiceAIDL;
import com.valvirex.openapi.util.IntentUtils;

/**
 * Activity bound to the SDK service for its whole life, as ValvirexOpenAPIImpl binds it. On
 * connection the subclass's Messenger (taken once from getMessenger) is registered for the
 * service's messages and onServiceConnected is called; onDestroy unregisters it and unbinds.
 */
public class BaseActivity extends Activity {

    private IServiceAIDL mService;
    private Messenger mMessenger;
    private boolean mBound = false;

    private ServiceConnection servConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IServiceAIDL.Stub.asInterface(service);
            if (mService == null) {
                LogWriter.error("BaseActivity, service connected without a binder");
                return;
            }
            if (mMessenger == null) {
                mMessenger = getMessenger();
            }
            if (mMessenger != null) {
                try {
                    mService.registerCallback(mMessenger);
                } catch (RemoteException e) {
                    LogWriter.error("BaseActivity, registerCallback failed", e);
                }
            }
            BaseActivity.this.onServiceConnected(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(IntentActions.Service.getNemoService(this));
        mBound = bindService(IntentUtils.createExplicitFromImplicitIntent(this, intent), servConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mService != null && mMessenger != null) {
            try {
                mService.unregisterCallback(mMessenger);
            } catch (RemoteException e) {
                LogWriter.error("BaseActivity, unregisterCallback failed", e);
            }
        }
        if (mBound) {
            unbindService(servConn);
            mBound = false;
        }
        mService = null;
        super.onDestroy();
    }

    /**
     * The bound service, or null until it is connected. Public so the call screen's views can
     * reach it through their context.
     */
    public IServiceAIDL getAIDLService() {
        return mService;
    }

    /**
     * Called on the main thread once the service is connected and the Messenger registered.
     */
    protected void onServiceConnected(IServiceAIDL service) {
    }

    /**
     * The Messenger that receives the service's messages; null registers nothing.
     */
    protected Messenger getMessenger() {
        return null;
    }
}
