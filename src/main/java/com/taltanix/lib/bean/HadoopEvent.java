/*
 * Statistics event whose fields are boxed or String, so a field never set stays null. getHashMap
 * copies each non-null field into a fresh map under its snake_case name, giving a body that
 * carries only the fields that were set.
 */
package com.taltanix.lib.bean;

import java.util.HashMap;

/**
 * Description: 统计事件 com.taltanix.lib.bean.HadoopEvent
 * <p>
 * Sent as a map: only the fields that were set become keys.
 */
public class HadoopEvent {
    /**
     * Long rather than long so that null can mean unset; the same holds for the other Long fields.
     */
    Long event_id;
    String passport_type;
    String channel_id;
    String device_no;
    String ip;
    String manufacturer;
    Long marketing_id;
    String model;
    Long project_id;
    String os;
    Long user_id;
    String generate_date;
    String generate_time;
    String city;
    String province;
    String country;

    /**
     * Takes a primitive long, so once called event_id can no longer be null, while the other Long
     * setters accept null and so drop their key again.
     */
    public void setEvent_id(long event_id) {
        this.event_id = event_id;
    }

    public void setPassport_type(String passport_type) {
        this.passport_type = passport_type;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMarketing_id(Long marketing_id) {
        this.marketing_id = marketing_id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProject_id(Long project_id) {
        this.project_id = project_id;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public void setGenerate_date(String generate_date) {
        this.generate_date = generate_date;
    }

    public void setGenerate_time(String generate_time) {
        this.generate_time = generate_time;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * 请求体: 已设置的字段
     */
    public HashMap<String, Object> getHashMap() {
        // A new map is built on each call; e.g. after only setEvent_id(5) and setOs("android"),
        // the map holds exactly event_id=5 and os=android.
        HashMap<String, Object> map = new HashMap<>();
        // Keys are string literals matching the field names; renaming a field leaves its key
        // unchanged, while editing a literal changes the body.
        put(map, "event_id", event_id);
        put(map, "passport_type", passport_type);
        put(map, "channel_id", channel_id);
        put(map, "device_no", device_no);
        put(map, "ip", ip);
        put(map, "manufacturer", manufacturer);
        put(map, "marketing_id", marketing_id);
        put(map, "model", model);
        put(map, "project_id", project_id);
        put(map, "os", os);
        put(map, "user_id", user_id);
        put(map, "generate_date", generate_date);
        put(map, "generate_time", generate_time);
        put(map, "city", city);
        put(map, "province", province);
        put(map, "country", country);
        return map;
    }

    /**
     * Skips null values so a key is absent rather than mapped to null; an empty string still
     * counts as set and is put.
     */
    private static void put(HashMap<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
