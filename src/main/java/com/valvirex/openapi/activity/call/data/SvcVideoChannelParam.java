/*
 * Serializable holder for one SVC video channel: its SSRC, a user display name and a view id, each
 * with a plain getter and setter.
 */
package com.valvirex.openapi.activity.call.data;

import java.io.Serializable;

/**
 * SVC通道数据结构
 */
public class SvcVideoChannelParam implements Serializable{
	private static final long serialVersionUID = 335709086963399314L;
	private int ssrc;//SSRC 属于svc 视频通道标识
	private String displayName;//用户名称
	private int viewId;//视图ID
	
	public SvcVideoChannelParam(){}
	
	/**
	 * Leaves viewId at 0 until setViewId is called.
	 */
	public SvcVideoChannelParam(int ssrc, String displayName){
		this.ssrc = ssrc;
		this.displayName = displayName;
	}
	
	public int getSsrc() {
		return ssrc;
	}
	public void setSsrc(int ssrc) {
		this.ssrc = ssrc;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
	
}
