/*
 * Abstract base for report payloads that carries the device and client metadata every subclass
 * shares. The OS version, maker, model, API level, serial and IMEI fields all stay null or 0 until
 * set. A subclass adds only its own report fields on top.
 */
package com.valvirex.openapi.business.po.report;

public abstract class BaseContent {

    protected String version;

    /**
     * Defaults to "android" unless overwritten through setDevice_type.
     */
    protected String device_type = "android";

    protected int client_version_code;

    /**
     * Captured in epoch milliseconds when the report object is constructed, not when it is sent.
     * setTimestamp can overwrite it.
     */
    protected long timestamp = System.currentTimeMillis();

    protected String osversion;

    protected String mf;

    protected String model;

    protected int osapi;

    protected String sn;

    protected String rl;

    protected String imei;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public int getClient_version_code() {
        return client_version_code;
    }

    public void setClient_version_code(int client_version_code) {
        this.client_version_code = client_version_code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getMf() {
        return mf;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getOsapi() {
        return osapi;
    }

    public void setOsapi(int osapi) {
        this.osapi = osapi;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRl() {
        return rl;
    }

    public void setRl(String rl) {
        this.rl = rl;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
