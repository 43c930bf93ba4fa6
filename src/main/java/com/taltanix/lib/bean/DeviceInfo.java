/*
 * Snapshot of device and location details: country, province, city, ip, network, coordinates, OS,
 * manufacturer, model and device id, plus the channel, game and app version it runs with. Values
 * are set only through the fourteen-argument constructor; the class has getters and no setters.
 */
package com.taltanix.lib.bean;

/**
 * Description: 设备信息 com.taltanix.lib.bean.DeviceInfo
 */
public class DeviceInfo {
    String country;
    String province;
    String city;
    String ip;
    String net;
    double lat;
    double lng;
    String osName;
    String manufacturer;
    String model;
    String deviceId;
    String channelId;
    String gameId;
    String appVersion;

    /**
     * Arguments are stored in the order given with no checks, so nulls pass straight through, and
     * swapping two adjacent String arguments, e.g. city and ip, still compiles.
     */
    public DeviceInfo(String country, String province, String city, String ip, String net,
                      double lat, double lng, String osName, String manufacturer, String model,
                      String deviceId, String channelId, String gameId, String appVersion) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.ip = ip;
        this.net = net;
        this.lat = lat;
        this.lng = lng;
        this.osName = osName;
        this.manufacturer = manufacturer;
        this.model = model;
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.gameId = gameId;
        this.appVersion = appVersion;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getIp() {
        return ip;
    }

    public String getNet() {
        return net;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getOsName() {
        return osName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
