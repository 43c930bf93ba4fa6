/*
 * WeChat pay launch parameters parsed from an order's attach: app id, partner id, prepay id,
 * package value, nonce, timestamp and sign.
 */
package com.taltanix.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Description: 微信支付参数 (订单 attach) com.taltanix.lib.bean.WXPayReq
 */
public class WXPayReq {
    String appid;
    String partnerid;
    String prepayid;
    String pkgValue;
    String noncestr;
    String timestamp;
    String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPkgValue() {
        return pkgValue;
    }

    /**
     * package 是 Java 关键字, 微信参数中的 "package" 存放在 pkgValue
     */
    @JSONField(name = "package", alternateNames = {"pkgValue"})
    public void setPkgValue(String pkgValue) {
        // fastjson fills this from the JSON key "package", and alternateNames also accepts
        // "pkgValue"; the getter carries no annotation, so serializing this object writes the key
        // as pkgValue.
        this.pkgValue = pkgValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Kept as a String and passed on unchanged, so its numeric format stays exactly what the
     * server sent.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
