/*
 * Push token registration body: bundle id, client version, uuid and the device token, each with
 * plain getters and setters.
 */
package com.taltanix.lib.bean;

/**
 * Description: 推送Token com.taltanix.lib.bean.PushToken
 */
public class PushToken {
    String bundleId;
    String clientVersion;
    String uuid;
    String deviceToken;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Stored as given; nothing here rejects a null or empty token.
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
