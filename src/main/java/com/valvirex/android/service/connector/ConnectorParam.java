package com.valvirex.android.service.connector;

import android.os.Messenger;

/**
 * Settings for one ServiceConnector. bindAction becomes the bind Intent action, and the two
 * commands become the what values of the register and unregister messages.
 */
public class ConnectorParam {
	
	private String serviceName;
	
	private Callback callback;
	
	private Messenger messenger;
	
	private int registerCmd;

	private int unregisterCmd;

	private String bindAction;
	

	public ConnectorParam (Callback callback, Messenger messenger, String serviceName,
								String bindAction, int registerCmd, int unregisterCmd) {
		this.callback = callback;
		this.registerCmd = registerCmd;
		this.unregisterCmd = unregisterCmd;
		this.bindAction = bindAction;
		this.messenger = messenger;
		this.serviceName = serviceName;
	}

	/**
	 * 建立connector的ServiceConnection监听接口
	 *
	 */
	public interface Callback {
		//绑定成功操作
		public abstract void onServiceConnected();
		
		//断开绑定时执行
		public abstract void onServiceDisconnected();
	}

	public Callback getCallback() {
		return callback;
	}
	
	public String getServiceName(){
		return serviceName;
	}
	
	public int getRegisterCmd(){
		return registerCmd;
	}
	
	public int getUnregisterCmd(){
		return unregisterCmd;
	}
	
	public String getBindAction(){
		return bindAction;
	}
	
	public Messenger getMessenger(){
		return messenger;
	}
}
