// Stand-in for the QiYu customer-service SDK's entry point, so the project's code runs without
// the QiYu SDK; see README.
package com.qiyukf.unicorn.api;

import android.content.Context;

/**
 * There is no service page: init and setUserInfo are kept, and openServiceActivity only records
 * its title and ConsultSource, readable through the getters below.
 */
public class Unicorn {

    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;
    private static String lastServiceTitle;
    private static ConsultSource lastConsultSource;

    public static synchronized void init(Context context, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        appKey = key;
        options = ysfOptions;
        imageLoader = loader;
    }

    public static synchronized void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    /**
     * Would open the customer-service page; the stand-in records the call.
     */
    public static synchronized void openServiceActivity(Context context, String title, ConsultSource source) {
        lastServiceTitle = title;
        lastConsultSource = source;
    }

    /**
     * Key of the last init call, or null before any.
     */
    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized YSFUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Title of the last openServiceActivity call, or null before any.
     */
    public static synchronized String getLastServiceTitle() {
        return lastServiceTitle;
    }

    /**
     * Source of the last openServiceActivity call, or null before any.
     */
    public static synchronized ConsultSource getLastConsultSource() {
        return lastConsultSource;
    }
}
