package com.valvirex.android.service.connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class ServiceConnector {

	private static final Logger logger = Logger
			.getLogger(ServiceConnector.class.getName());

	private Messenger mService = null;
	private Messenger mMessenger = null;
	private ConnectorParam mParam;
	private boolean mIsBound;
	// set by bindService and cleared by unbindService, whether or not the connection has come
	private boolean mBindRequested;
	private Context mContext = null;
	// when client bound service ,during connecting
	private List<Message> mPendingMessage = Collections
			.synchronizedList(new ArrayList<Message>());
	/**
	 * Created during field initialization, so the connector must be constructed on a thread that
	 * has a Looper.
	 */
	private Handler mRetryHandler = new Handler();
	/**
	 * Together with doBindService, this retries every 3 seconds until a connection sets mIsBound.
	 */
	private Runnable mConnectTask = new Runnable() {
		@Override
		public void run() {
			if (!mIsBound && mContext != null) {
				doBindService();
			}
		}
	};

	public ServiceConnector(Context context, ConnectorParam param) {
		mContext = context;
		mParam = param;
		mMessenger = mParam.getMessenger();
	}

	public Messenger getService() {
		return mService;
	}

	/**
	 * Messages queued here are only sent on the next connection, after the register message.
	 */
	public void addPendingMessage(Message msg) {
		mPendingMessage.add(msg);
	}

	/**
	 * service 绑定
	 */
	public void doBindService() {
		if (mContext != null) {
			// mIsBound is set only by the later connection callback, so right after this call it
			// is still false and a retry is always scheduled.
			// A service intent must be explicit: the service is looked up in this app.
			mContext.bindService(new Intent(mParam.getBindAction()).setPackage(mContext.getPackageName()),
					mConnection, Context.BIND_AUTO_CREATE);
			mBindRequested = true;
			if (!mIsBound) {
				tryToConnectService();
			}
		}
	}

	/**
	 * service 解绑定
	 */
	public void doUnbindService() {
		// A pending retry would bind again.
		mRetryHandler.removeCallbacks(mConnectTask);
		if (mBindRequested && mContext != null) {
			// The unregister message has to go out before unbinding, while the messenger can still
			// reach the service.
			if (mService != null) {
				try {
					Message msg = Message.obtain(null,
							mParam.getUnregisterCmd());
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}

			// Detach our existing connection.
			mContext.unbindService(mConnection);
			mIsBound = false;
			mBindRequested = false;
		}
	}

	private void tryToConnectService() {
		mRetryHandler.postDelayed(mConnectTask, 3000);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		/**
		 * 获取连接时的service
		 */
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mParam.getCallback().onServiceConnected();
			logger.info("Connected to " + mParam.getServiceName());
			mIsBound = true;
			try {
				// Registering first gives the service the reply messenger before any queued
				// message arrives. A RemoteException stops the remaining sends.
				Message msg = Message.obtain(null, mParam.getRegisterCmd());
				msg.replyTo = mMessenger;
				mService.send(msg);
				// send the messages queued before bound, once
				if (!mPendingMessage.isEmpty()) {
					synchronized (mPendingMessage) {
						for (Message pmsg : mPendingMessage) {
							mService.send(pmsg);
						}
						mPendingMessage.clear();
					}
				}
			} catch (RemoteException e) {
				// service crashed.
				logger.warning(e.getMessage());
			}
		}

		/**
		 * 断开连接
		 */
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mIsBound = false;
			mParam.getCallback().onServiceDisconnected();
			logger.warning("Disconnected from " + mParam.getServiceName());
			// Reconnection starts after 3 seconds and proceeds only if nothing has bound in the
			// meantime.
			tryToConnectService();
		}
	};

}
