// Stand-in for the iQiyi QiLin SDK's event reporting, so the project's code runs without the
// QiLin SDK; see README.
package com.iqiyi.qilin.trans;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * No event is sent anywhere: the names given to uploadTrans are kept, in order, until
 * takeUploads() reads them.
 */
public class QiLinTrans {

    private static final List<String> uploads = new ArrayList<>();
    private static String appId;

    public static void setDebug(TransParam.LogLevel logLevel, boolean debug, String tag) {
    }

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void onResume() {
    }

    public static void onDestroy() {
    }

    public static void uploadTrans(String event) {
        synchronized (uploads) {
            uploads.add(event);
        }
    }

    /**
     * Returns the event names uploaded since the last call, oldest first, and forgets them.
     */
    public static List<String> takeUploads() {
        synchronized (uploads) {
            List<String> taken = new ArrayList<>(uploads);
            uploads.clear();
            return taken;
        }
    }
}
