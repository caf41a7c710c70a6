package com.valvirex.openapi.business.po.report;

/**
 * App status event (for example "active_from_new_account") of a device and user.
 */
public class AppStatusReport extends BaseContent {

    private String status;

    private long deviceid;

    private long userid;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
