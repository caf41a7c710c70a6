/*
 * Starts a background handler thread, wraps it in a Messenger for replies, asks the subclass for a
 * connector and binds right away. After connection, mService holds the remote Messenger.
 * sendMessage goes through it, or hands the message to the connector while no service is held.
 * Messages arriving on the handler thread are passed to the subclass's handleMessage through
 * ServiceCallback. unbindService unbinds and then stops that thread.
 */
package com.valvirex.android.service.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.utils.ThreadedHandler;

import com.valvirex.android.service.connector.ConnectorParam;
import com.valvirex.android.service.connector.ServiceConnector;

import java.util.logging.Logger;

/**
 * define service proxy
 */
public abstract class ServiceProxy implements ConnectorParam.Callback {

  private static final Logger logger = Logger.getLogger(ServiceProxy.class.getName());

  /**
   * service proxy name
   */
  private String mServiceName = "ServiceProxy";

  private ThreadedHandler serviceHandler;
  protected Messenger mMessenger;
  protected Messenger mService;
  protected ServiceConnector connector;

  public ServiceProxy(String name, Context context) {
    if (name != null && name.length() > 0) {
      mServiceName = name;
    }
    // The thread is named after the service plus "Recv", so with no name given it is
    // "ServiceProxyRecv".
    serviceHandler = ThreadedHandler.create(mServiceName + "Recv", Process.THREAD_PRIORITY_BACKGROUND,
        new ServiceCallback());
    mMessenger = new Messenger(serviceHandler);
    // Runs inside the base constructor, so fields that a subclass sets in its own constructor are
    // not yet assigned when createConnector runs.
    connector = createConnector(context);
    connector.doBindService();
  }

  protected abstract ServiceConnector createConnector(Context context);

  /**
   * service manages the message
   */
  protected abstract boolean handleMessage(Message msg);

  @Override
  public void onServiceConnected() {
    // Fills mService from the connector only once the connection is up. Until then, sends fall
    // through to the pending path.
    mService = connector.getService();
  }

  @Override
  public void onServiceDisconnected() {
    mService = null;
  }


  public void unbindService() {
    connector.doUnbindService();

    if (serviceHandler != null) {
      serviceHandler.stop();
    }
  }

  protected void sendMessage(Message msg) {
    if (mService != null) {
      try {
        String dumpMsg = msg + ", " + msg.getData();
        logger.info("[Start] send message to " + mServiceName + " " + dumpMsg);
        mService.send(msg);
        logger.info("[End] send message to  " + mServiceName + " " + dumpMsg);
      } catch (RemoteException e) {
        // A failed send is only printed. The message is not queued and is not retried.
        e.printStackTrace();
      }
    } else {
      // Covers the time before the first connection and after a disconnect, when mService is null.
      connector.addPendingMessage(msg);
    }
  }

  /**
   * service proxy callback
   */
  private class ServiceCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
      return ServiceProxy.this.handleMessage(msg);
    }
  }

}
