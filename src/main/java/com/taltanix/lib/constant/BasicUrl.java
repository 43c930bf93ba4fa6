/*
 * Base URLs for each backend, held as enum constants so every reader shares one mutable value.
 * setUrl ignores null or empty input and keeps the previous URL.
 */
package com.taltanix.lib.constant;

import android.text.TextUtils;

public enum BasicUrl {
    BASE_URL("https://sdk-api.vendor.example"),
    BASE_PAY_URL("https://sdk-api.vendor.example"),

    BASE_HADOOP_URL("https://hadoop-data.vendor.example"),
    BASE_GAME_URL("https://game-api.vendor.example");

    private String url;

    BasicUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
    }

}
