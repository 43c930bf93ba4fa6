/*
 * Wraps a single visitor token string, with a plain getter and setter.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.YouKeLoginParams
 */
public class YouKeLoginParams {
    String visitorToken;

    public String getVisitorToken() {
        return visitorToken;
    }

    public void setVisitorToken(String visitorToken) {
        this.visitorToken = visitorToken;
    }
}
