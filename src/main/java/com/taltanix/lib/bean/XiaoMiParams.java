/*
 * Holds a uId, a session and a visitor token with plain getters and setters; MeizuParams extends
 * it with a nick name.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.XiaoMiParams
 */
public class XiaoMiParams {
    String uId;
    String session;
    String visitorToken;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getVisitorToken() {
        return visitorToken;
    }

    public void setVisitorToken(String visitorToken) {
        this.visitorToken = visitorToken;
    }
}
