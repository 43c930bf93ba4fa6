/*
 * Version update answer: a force code, a download url, a version and a description.
 */
package com.taltanix.lib.bean;

/**
 * Description: 版本更新信息 com.taltanix.lib.bean.UpdateInfo
 */
public class UpdateInfo {
    //1: 强制更新 9: 无需更新 其他: 可选更新
    int force;
    String url;
    String version;
    String description;

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only code 1 forces and only 9 means no update; any other value, including the default 0,
     * makes both isForceUpdate and isNotNeedUpdate false, i.e. an optional update.
     */
    public boolean isForceUpdate() {
        return force == 1;
    }

    public boolean isNotNeedUpdate() {
        return force == 9;
    }
}
