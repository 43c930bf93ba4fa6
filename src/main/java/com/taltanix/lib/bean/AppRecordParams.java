/*
 * Mutable holder for an app record event: a position as lat/lng strings, an event type, a device
 * type and two version strings, each set and read through plain accessors.
 */
package com.taltanix.lib.bean;

/**
 * Description: app记录事件 com.taltanix.lib.bean.AppRecordParams
 */
public class AppRecordParams {
    /**
     * Latitude and longitude are strings here, unlike DeviceInfo's double coordinates, so callers
     * must format them before setting.
     */
    String lat;
    String lng;
    int type;
    int deviceType;
    String versionNum;
    String versionPixel;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionPixel() {
        return versionPixel;
    }

    public void setVersionPixel(String versionPixel) {
        this.versionPixel = versionPixel;
    }
}
