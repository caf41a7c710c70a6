/*
 * Holds one share event that callers fill through setters; being a BaseContent, it can be placed
 * as the content of a CollectionReport.
 */
package com.valvirex.openapi.business.po.report;

/**
 * A share by a device and user (uid), with what was shared in detail.
 */
public class ShareReport extends BaseContent {

    private Detail detail;

    private long deviceid;

    private long uid;

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Static nested, so a Detail is built on its own and then handed to setDetail.
     */
    public static class Detail {

        private String share_type;

        private String share_url;

        public void setShare_type(String share_type) {
            this.share_type = share_type;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }
    }
}
