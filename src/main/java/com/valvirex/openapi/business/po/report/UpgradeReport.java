/*
 * Holds one upgrade event that callers fill through setters; being a BaseContent, it can serve as
 * a CollectionReport's content.
 */
package com.valvirex.openapi.business.po.report;

/**
 * Upgrade event of a device and user.
 */
public class UpgradeReport extends BaseContent {

    private String type;

    private long deviceid;

    private long userid;

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
