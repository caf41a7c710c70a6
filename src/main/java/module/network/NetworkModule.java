/*
 * Tracks the device's connection as a NetworkState and shares it with other modules through the
 * container. setContainer must run first: it stores the container, sends the current state
 * unconditionally, then registers for connectivity broadcasts, whose receiver sends only a changed
 * state. readState gives the unavailable placeholder when nothing is connected, adds the SSID for
 * Wi-Fi and the network class for mobile, and treats any other type as ethernet.
 */
package module.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.LogWriter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import api.Msg;

import com.valvirex.android.api.types.NetworkState;
import com.valvirex.android.api.types.NetworkState.MobileNetworkClass;
import com.valvirex.android.api.types.NetworkState.NetworkType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import module.base.IModuleContainer;
import module.base.IValvirexModule;
import module.base.ModuleTag;

/**
 * Watches connectivity and broadcasts what 2000 with the current NetworkState: once when the
 * container is set and again whenever the state changes (NetworkState.equals).
 */
public class NetworkModule implements IValvirexModule {

    private Context mContext;
    private IModuleContainer mContainer;
    /**
     * Starts as the same placeholder readState builds with no network, so getLastState has a value
     * before setContainer; volatile so other threads see the state update last wrote.
     */
    private volatile NetworkState mLastState =
            new NetworkState(NetworkType.UN_KNOWN, NetworkState.NETWORK_UNAVAILABLE, "");

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // false: a connectivity broadcast leads to a message only when the state read now
            // differs from mLastState.
            update(false);
        }
    };

    public NetworkModule(Context context) {
        mContext = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.NETWORK_MODULE;
    }

    /**
     * The first state goes out here, before modules added later (BUSINESS) ask PUSH to connect.
     */
    @Override
    public void setContainer(IModuleContainer moduleContainer) {
        mContainer = moduleContainer;
        // update uses mContainer, so the container is stored first; the receiver is registered
        // last, so nothing reaches update before that first send.
        update(true);
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Broadcasts from other modules (1000, 1001, 3044, 6001) need nothing here.
     */
    @Override
    public void onMessage(ModuleTag sender, Message message) {
    }

    @Override
    public void destroy() {
        // Pairs with the registration in setContainer; without it, unregisterReceiver throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Never null; UN_KNOWN with ip "Unavailable" while there is no network.
     */
    public NetworkState getLastState() {
        return mLastState;
    }

    private void update(boolean always) {
        NetworkState state = readState();
        // When equals finds the same state as last time, nothing is stored, logged or sent.
        if (always || !state.equals(mLastState)) {
            mLastState = state;
            LogWriter.info("NetworkModule, network state: " + state);
            Message msg = Message.obtain();
            msg.what = Msg.Network.NW_CHANGED;
            msg.obj = state;
            mContainer.broadcastMessage(getModuleTag(), msg);
        }
    }

    private NetworkState readState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new NetworkState(NetworkType.UN_KNOWN, NetworkState.NETWORK_UNAVAILABLE, "");
        }
        String ip = localIpAddress();
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return new NetworkState(NetworkType.WIFI, ip, wm.getConnectionInfo().getSSID());
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return new NetworkState(NetworkType.MOBILE, ip, "",
                    MobileNetworkClass.getNetworkClass(mContext, info.getSubtype()));
        }
        // Any other connected type, such as Bluetooth, is reported as ETHERNET.
        return new NetworkState(NetworkType.ETHERNET, ip, "");
    }

    /**
     * The first IPv4 address of a non-loopback interface, else a loopback one, else null.
     */
    private static String localIpAddress() {
        String ip = null;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        if (!addr.isLoopbackAddress()) {
                            return addr.getHostAddress();
                        }
                        ip = addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure, such as getNetworkInterfaces returning null, is logged and the address
            // found so far, possibly null, is returned.
            LogWriter.error("NetworkModule, read ip address failed", e);
        }
        return ip;
    }
}
