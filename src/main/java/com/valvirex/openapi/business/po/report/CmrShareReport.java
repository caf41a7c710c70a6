/*
 * Report that adds a meeting-room id, a status, a device id and a user id to BaseContent's
 * metadata. All four are fixed by the constructor and exposed through getters only.
 */
package com.valvirex.openapi.business.po.report;

public class CmrShareReport extends BaseContent {

    private String cmrId;

    private String status;

    private long deviceid;

    private long userid;

    public CmrShareReport(String cmrId, String status, long deviceid, long userid) {
        this.cmrId = cmrId;
        this.status = status;
        this.deviceid = deviceid;
        this.userid = userid;
    }

    public String getCmrId() {
        return cmrId;
    }

    public String getStatus() {
        return status;
    }

    public long getDeviceid() {
        return deviceid;
    }

    public long getUserid() {
        return userid;
    }
}
