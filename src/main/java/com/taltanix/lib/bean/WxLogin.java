/*
 * Wx login request with a code and an app id; it also holds the visitor token, which the
 * constructor takes from AccountManager when the current user is a logged-in visitor, as in
 * QQLoginReq.
 */
package com.taltanix.lib.bean;

import com.taltanix.lib.manager.AccountManager;

/**
 * Description: com.taltanix.lib.bean.WxLogin
 */
public class WxLogin {
    String visitorToken;
    String code;
    String appId;

    public WxLogin() {
        // The token is read once here; if the user becomes a logged-in visitor after this object
        // is built, visitorToken stays null.
        if (AccountManager.isLogin() && AccountManager.getInstance().getCurrentUser().isVisitor) {
            setVisitorToken(AccountManager.getInstance().getVisitorRequestToken());
        }
    }

    public String getVisitorToken() {
        return visitorToken;
    }

    public void setVisitorToken(String visitorToken) {
        this.visitorToken = visitorToken;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
