/*
 * Holds an app id and a code for a Wx bind state request, both plain strings stored and returned
 * as given.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.WxBindStateParams
 */
public class WxBindStateParams {
    String appId;
    String code;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
