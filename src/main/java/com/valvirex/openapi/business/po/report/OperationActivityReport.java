package com.valvirex.openapi.business.po.report;

/**
 * A promotion report for an operation activity, which adds its biztype ("welcome", "layer").
 */
public class OperationActivityReport extends PromotionReport {

    private String biztype;

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }
}
