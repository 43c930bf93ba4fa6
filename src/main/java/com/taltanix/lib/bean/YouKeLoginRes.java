/*
 * Carries a result of an int type and a request token, the same first two fields as LoginRes
 * without the phone or frozen flag.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.YouKeLoginRes
 */
public class YouKeLoginRes {
    int type;
    String requestToken;

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
