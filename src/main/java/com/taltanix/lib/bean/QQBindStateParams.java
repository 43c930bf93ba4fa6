/*
 * Wraps a single openId string, with a plain getter and setter.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.QQBindStateParams
 */
public class QQBindStateParams {
    String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
