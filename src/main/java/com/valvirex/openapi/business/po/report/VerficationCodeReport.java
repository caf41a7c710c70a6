/*
 * Report that adds a business type, a promotion channel, an action and a phone number to
 * BaseContent's metadata. Unlike CmrShareReport, these fields have setters and can be changed
 * after construction.
 */
package com.valvirex.openapi.business.po.report;

public class VerficationCodeReport extends BaseContent {

    private String biztype;

    private String promotedway;

    private String action;

    private String phonenumber;

    /**
     * Leaves the four report fields null. The inherited defaults still apply: device_type is
     * "android" and the timestamp is the construction time.
     */
    public VerficationCodeReport() {

    }

    public VerficationCodeReport(String biztype, String promotedway, String action, String phonenumber) {
        this.biztype = biztype;
        this.promotedway = promotedway;
        this.action = action;
        this.phonenumber = phonenumber;
    }

    public String getBiztype() {
        return biztype;
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public String getPromotedway() {
        return promotedway;
    }

    public void setPromotedway(String promotedway) {
        this.promotedway = promotedway;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
}
