// Stand-in for the JPush SDK's entry point, so the project's code runs without the push service;
// see README.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * No push server is reached. The registration id is made once and kept in SharedPreferences; an
 * alias is kept and its operation is answered to the app's JPushMessageReceiver subclasses (the
 * receivers of the app's manifest) through onAliasOperatorResult on the main thread.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;
    private static String channel;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init, registration id " + getRegistrationID(context));
        }
    }

    public static void setChannel(Context context, String channelId) {
        channel = channelId;
    }

    /**
     * This install's registration id: made on first use and kept from then on.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }

    /**
     * Keeps the alias and answers the operation (error code 0) to the app's receivers.
     */
    public static void setAlias(final Context context, int sequence, String newAlias) {
        alias = newAlias;
        final JPushMessage message = new JPushMessage(sequence, newAlias, 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (JPushMessageReceiver receiver : appReceivers(context)) {
                    receiver.onAliasOperatorResult(context, message);
                }
            }
        });
    }

    /**
     * A new instance of each receiver of the app's manifest that extends JPushMessageReceiver.
     */
    private static List<JPushMessageReceiver> appReceivers(Context context) {
        List<JPushMessageReceiver> receivers = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return receivers;
            }
            for (ActivityInfo receiverInfo : info.receivers) {
                Class<?> cls = Class.forName(receiverInfo.name, true, context.getClassLoader());
                if (JPushMessageReceiver.class.isAssignableFrom(cls)) {
                    receivers.add((JPushMessageReceiver) cls.newInstance());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "no receiver for the alias answer", e);
        }
        return receivers;
    }
}
