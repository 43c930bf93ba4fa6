/*
 * Parameters for launching JD payment, read from an order's attach: order id, merchant, app id,
 * signed data and extra info, each with plain accessors.
 */
package com.taltanix.lib.bean;

/**
 * Description: 京东支付参数 (订单 attach) com.taltanix.lib.bean.JDPayParams
 */
public class JDPayParams {
    String orderId;
    String merchant;
    String appId;
    String signData;
    String extraInfo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSignData() {
        return signData;
    }

    /**
     * signData is kept exactly as received; nothing in this class builds or verifies it.
     */
    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
