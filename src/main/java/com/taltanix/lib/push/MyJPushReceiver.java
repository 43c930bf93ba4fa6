/*
 * Handles JPush broadcast intents by their action string and logs each one. When the user opens a
 * notification, it starts this app's launcher activity with the push extras and hands the JSON
 * extra string to JPushManager. The launcher activity is looked up at run time through the package
 * manager of the Core application, not named as a fixed class. Every extra is dumped to the
 * verbose log first, with NOTIFICATION_ID, CONNECTION_CHANGE and the EXTRA JSON given typed or
 * parsed output. Any Exception thrown while handling is caught and its stack trace printed.
 */
package com.taltanix.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.taltanix.lib.Core;
import com.taltanix.lib.manager.JPushManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "jiguang_fish";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle bundle = intent.getExtras();
            // The whole extras bundle is formatted before any action is matched, so every intent
            // is logged, even one whose action is not handled.
            Log.v(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            // Each constant sits on the left of equals, so a null action falls through to the
            // final else branch.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.v(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.v(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.v(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.v(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.v(TAG, "[MyReceiver] 用户点击打开了通知");

                //打开主界面
                Class aClass = Class.forName(getMainActivityName());
                Intent i = new Intent(context, aClass);
                // All push extras are copied onto the activity intent, so the opened screen can
                // read the notification data.
                i.putExtras(bundle);
                // NEW_TASK is needed to start an activity from a receiver's non-activity context.
                // CLEAR_TOP closes the activities above an existing instance of the target in the
                // task, so that instance is reused instead of stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                // setExtras is called only for a non-null, non-empty extra string; an empty one
                // leaves JPushManager untouched.
                if (!TextUtils.isEmpty(extras)) {
                    JPushManager.getInstance().setExtras(extras);
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.v(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.v(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scans every launcher activity on the device and returns the class name of the first whose
     * package matches the Core application's, or an empty string when none does.
     */
    private String getMainActivityName() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = Core.getInstance().getApplication().getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resolveInfo = list.get(i);
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equals(Core.getInstance().getApplication().getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return "";
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys are read with their typed getters; every other key goes through the
            // untyped get in the final branch.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA adds no line to the output; only an info log records
                // it.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A parse failure drops only the EXTRA lines; keys already appended and keys
                    // still to come are kept.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {


    }
}
