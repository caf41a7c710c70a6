/*
 * Holds the configuration for the open SDK: an ext ID, debug and login-mode flags, and an optional
 * private cloud address. Private-cloud mode is not stored but derived from the address, so setting
 * or clearing the address switches it.
 */
package com.valvirex.open.api.model;

/**
 * 配置开放sdk的参数
 */

public class Settings {
    private String extID;
    private boolean isDebug;
    private boolean isLoginMode;
    private String privateCloudAddress;

    /**
     * Leaves both strings null and both flags false, so isPrivateCloudMode reports false until an
     * address is set.
     */
    public Settings() {
    }

    /**
     *
     * @param extID openid
     * @param isDebug 是否调试模式
     * @param isLoginMode 是否是登录模式
     */
    public Settings(String extID, boolean isDebug, boolean isLoginMode) {
        this.extID = extID;
        this.isDebug = isDebug;
        // The address stays null here, so this form always means private-cloud mode is off.
        this.isLoginMode = isLoginMode;
    }

    /**
     *
     *
     * @param extID openid
     * @param isDebug 是否调试模式
     * @param isLoginMode 是否是登录模式
     * @param privateCloudAddress 私有化方案地址
     */
    public Settings(String extID, boolean isDebug, boolean isLoginMode, String privateCloudAddress) {
        this.extID = extID;
        this.isDebug = isDebug;
        this.isLoginMode = isLoginMode;
        this.privateCloudAddress = privateCloudAddress;
    }

    /**
     * 获取私有化部署地址
     */
    public String getPrivateCloudAddress() {
        return privateCloudAddress;
    }

    /**
     * 设置私有化部署地址
     */
    public void setPrivateCloudAddress(String privateCloudAddress) {
        this.privateCloudAddress = privateCloudAddress;
    }

    /**
     * 是否是私有化部署
     */
    public boolean isPrivateCloudMode() {
        // A null or empty address gives false; any string of length one or more gives true,
        // including one made only of spaces, since nothing is trimmed.
        return null != privateCloudAddress && privateCloudAddress.length()>0;
    }

    /**
     * 获取extID
     */
    public String getExtID() {
        return extID;
    }

    /**
     * 设置extID
     */
    public void setExtID(String extID) {
        this.extID = extID;
    }

    /**
     * 是否在调试模式
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * 设置调试模式
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 是否是登录模式
     */
    public boolean isLoginMode() {
        return isLoginMode;
    }

    /**
     * 设置登录模式
     */
    public void setLoginMode(boolean loginMode) {
        isLoginMode = loginMode;
    }

    @Override
    public String toString() {
        return "Settings{" +
                "extID='" + extID + '\'' +
                ", isDebug=" + isDebug +
                ", isLoginMode=" + isLoginMode +
                ", privateCloudAddress='" + privateCloudAddress + '\'' +
                '}';
    }
}
