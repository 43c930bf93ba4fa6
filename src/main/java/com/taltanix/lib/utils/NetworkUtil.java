/*
 * Reports whether the device has an active network that is connected, using the system
 * connectivity service.
 */
package com.taltanix.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Description: com.taltanix.lib.utils.NetworkUtil
 */
public class NetworkUtil {

    /**
     * 是否有已连接的网络
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no service or no active network the answer is false, and a network still connecting
        // counts as false too.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
