package com.valvirex.openapi.business.po.report;

/**
 * What a device and user did with a promotion (msgid names it).
 */
public class PromotionReport extends BaseContent {

    private String type;

    private long deviceid;

    private long userid;

    private String msgid;

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }
}
