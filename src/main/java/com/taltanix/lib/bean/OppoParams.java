/*
 * Holds a uId, a session, a thirdParams string and a visitor token, each with a plain getter and
 * setter. It shares three of these fields with XiaoMiParams but does not extend it, adding
 * thirdParams on its own.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.OppoParams
 */
public class OppoParams {
    String uId;
    String session;
    String thirdParams;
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

    public String getThirdParams() {
        return thirdParams;
    }

    public void setThirdParams(String thirdParams) {
        this.thirdParams = thirdParams;
    }

    public String getVisitorToken() {
        return visitorToken;
    }

    public void setVisitorToken(String visitorToken) {
        this.visitorToken = visitorToken;
    }
}
