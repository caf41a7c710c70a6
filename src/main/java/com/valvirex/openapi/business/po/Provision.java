/*
 * Holds one set of call provisioning settings: identity (display name, URI, device type and id,
 * software version), media limits (call rate, call mode, frame rates, resolutions), ICE and STUN
 * parameters, and downlink and uplink limits. Every field except displayName, uri and swVersion
 * starts with a default, so a fresh instance already carries a full media and ICE setup. Setters
 * store whatever they are given, with no range or null checks.
 */
package com.valvirex.openapi.business.po;

import api.app.DeviceType;

public class Provision {

    /**
     * The product is worked out in int arithmetic and then widened: 10 * 1024 * 1000 = 10,240,000,
     * well inside int range.
     */
    public static final long MAX_KEY_DBA_UP_AND_DOWN = 10 * 1024 * 1000;
    /**
     * 500 * 1024 = 512,000.
     */
    public static final long MIN_KEY_DBA_UP_AND_DOWN = 500 * 1024;
    private String displayName;
    private String uri;
    private int callRate = 512;
    private String callMode = "AUDIO_VIDEO";
    private int maxFrameRateTx = 15;
    private int maxFrameRateRx = 15;
    /**
     * Resolutions are kept as strings in a width_height form. By default the transmit limit is
     * lower than the receive limit.
     */
    private String maxResolutionTx = "320_180";
    private String maxResolutionRx = "640_360";
    private boolean enableDba = true;
    /**
     * No default, so this is null until setSoftwareVersion is called. It is reached only through
     * getSoftwareVersion and setSoftwareVersion.
     */
    private String swVersion;
    private DeviceType deviceType = DeviceType.SOFT;
    /**
     * Stays 0 until setDeviceId is called.
     */
    private long deviceId = 0;
    private boolean enableIce = true;
    private String stunServer = "";
    private int iceRto = 500;
    private int iceRc = 5;
    private int iceRm = 16;
    /**
     * Both limits start at MAX_KEY_DBA_UP_AND_DOWN (10,240,000). Their setters accept any long and
     * do not clamp to the MIN..MAX constants.
     */
    private long KEY_DBA_DOWN_LINK_LIMIT = MAX_KEY_DBA_UP_AND_DOWN;
    private long KEY_DBA_UP_LINK_LIMIT = MAX_KEY_DBA_UP_AND_DOWN;
    private String location = "";

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSoftwareVersion() {
        return this.swVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.swVersion = softwareVersion;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public int getIceRto() {
        return iceRto;
    }

    public void setIceRto(int iceRto) {
        this.iceRto = iceRto;
    }

    public int getIceRc() {
        return iceRc;
    }

    public void setIceRc(int iceRc) {
        this.iceRc = iceRc;
    }

    public int getIceRm() {
        return iceRm;
    }

    public void setIceRm(int iceRm) {
        this.iceRm = iceRm;
    }

    public int getCallRate() {
        return callRate;
    }

    public void setCallRate(int callrate) {
        this.callRate = callrate;
    }

    public String getCallMode() {
        return callMode;
    }

    public void setCallMode(String callMode) {
        this.callMode = callMode;
    }

    public int getMaxFrameRateTx() {
        return maxFrameRateTx;
    }

    public void setMaxFrameRateTx(int maxFrameRateTx) {
        this.maxFrameRateTx = maxFrameRateTx;
    }

    public int getMaxFrameRateRx() {
        return maxFrameRateRx;
    }

    public void setMaxFrameRateRx(int maxFrameRateRx) {
        this.maxFrameRateRx = maxFrameRateRx;
    }

    public String getMaxResolutionTx() {
        return maxResolutionTx;
    }

    public void setMaxResolutionTx(String maxResolutionTx) {
        this.maxResolutionTx = maxResolutionTx;
    }

    public boolean isEnableIce() {
        return enableIce;
    }

    public void setEnableIce(boolean enableIce) {
        this.enableIce = enableIce;
    }

    public boolean isEnableDba() {
        return enableDba;
    }

    public void setEnableDba(boolean enableDba) {
        this.enableDba = enableDba;
    }

    /**
     * Returns the transmit resolution, so it always gives the same value as getMaxResolutionTx. No
     * separate field backs it.
     */
    public String getMaxResolution() {
        return this.maxResolutionTx;
    }

    public String getMaxResolutionRx() {
        return this.maxResolutionRx;
    }

    public void setMaxResolutionRx(String maxResolutionRx) {
        this.maxResolutionRx = maxResolutionRx;
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getKEY_DBA_DOWN_LINK_LIMIT() {
        return this.KEY_DBA_DOWN_LINK_LIMIT;
    }

    public void setKEY_DBA_DOWN_LINK_LIMIT(long kEY_DBA_DOWN_LINK_LIMIT) {
        this.KEY_DBA_DOWN_LINK_LIMIT = kEY_DBA_DOWN_LINK_LIMIT;
    }

    public long getKEY_DBA_UP_LINK_LIMIT() {
        return this.KEY_DBA_UP_LINK_LIMIT;
    }

    public void setKEY_DBA_UP_LINK_LIMIT(long kEY_DBA_UP_LINK_LIMIT) {
        this.KEY_DBA_UP_LINK_LIMIT = kEY_DBA_UP_LINK_LIMIT;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
