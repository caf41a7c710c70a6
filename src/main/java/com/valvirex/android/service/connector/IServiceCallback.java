/*
 * Contract that a service-side class implements so a connector can fetch what binding needs. It
 * supplies the intent to bind with, the register and unregister messages whose replies mark the
 * link as up or down, the Messenger used to exchange messages, and a service name.
 */
package com.valvirex.android.service.connector;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

/**
 * 面向AidlConnector及其子类的callback接口，在继承类Service中需实现该接口。
 * 实现该接口的用处在于，connector发起bindservice时，能取到具体的action与messenger等信息
 *
 */
public interface IServiceCallback {

	
	/**
	 * @return aidl中service所属cn.***.***.Service的intent（配置在AndroidManifest.xml中的intent-filter）
	 * 通过context.bindservice(intent,conn,flag)绑定service
	 */
	public Intent getBinderIntent();
	
	/**
	 * 用于客户端与service之间服务确认（判定为已连接）
	 * 在service连接过程中，通过send(message)发送确认消息，通过此message接受到的回复判定已连接
	 * message的cmd确定
	 */
	public Message getRegisterMessage();
	
	/**
	 * 用于客户端与service之间服务解除确认（判定为已断开）
	 * 在service销毁过程中，通过send(message)发送解除确认消息，通过此message接受到的回复判定已解除
	 * message的cmd确定
	 */
	public Message getUnregisterMessage();
	/**
	 * 用于客户端与service之间msg交换，类似于异步消息队列
	 */
	public Messenger getMessenger();
	
	public String getServiceName();

}
