/*
 * Receives the JPush SDK's callbacks for messages, notifications, registration, connection,
 * commands and tag, alias and mobile-number operations, and logs each one under a single tag. Two
 * callbacks do more than log. onCommandResult reads a vendor-channel token and platform number
 * from command 10000 and logs them with a readable platform name. onAliasOperatorResult passes the
 * alias of a successful alias operation to the shared JPushManager as a device id for upload. No
 * state is kept between calls: each callback works only from its own arguments.
 */
package com.taltanix.lib.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.taltanix.lib.manager.JPushManager;

/**
 * 自定义接收器
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "jiguang_fish";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // Reads the string extra that the clicked notification button carried; it is null when the
        // button defined none.
        String nIntentExtras = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        // A missing extra ends handling here, before equals could be called on null.
        if(nIntentExtras==null){
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        //根据不同 Action 携带的 extra 字段来区分被点击的按钮。
        if (nIntentExtras.equals("my_extra1")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nIntentExtras.equals("my_extra2")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nIntentExtras.equals("my_extra3")) {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            // Any extra other than the three known values falls through to this catch-all log.
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {

        Log.e(TAG, "[onCommandResult] " + cmdMessage);

        // 厂商通道 token 回调
        if(cmdMessage!=null&&cmdMessage.cmd==10000&&cmdMessage.extra!=null){

            // Only command 10000 with a non-null extra bundle reaches here, and both the token and
            // the platform number come from that bundle.
            String token = cmdMessage.extra.getString("token");
            // Only the platforms listed below get a name; any other value keeps "unkown".
            int platform = cmdMessage.extra.getInt("platform");
            String platformstr = "unkown";
            switch (platform) {
                case 1:
                    platformstr = "小米";
                    break;
                case 2:
                    platformstr = "华为";
                    break;
                case 3:
                    platformstr = "魅族";
                    break;
                case 4:
                    platformstr = "OPPO";
                    break;
                case 5:
                    platformstr = "VIVO";
                    break;
                case 8:
                    platformstr = "FCM";
                    break;
            }
            // Example: platform 2 with token abc logs 获取到 华为 的token:abc, while platform 6 logs the
            // name unkown.
            Log.e(TAG, "获取到 " + platformstr + " 的token:" + token);
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The base implementation runs before the log line, as in the other operator-result
        // callbacks below.
        super.onTagOperatorResult(context, jPushMessage);
        Log.e(TAG, "[onTagOperatorResult] " + jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        Log.e(TAG, "[onCheckTagOperatorResult] " + jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.e(TAG, "[onAliasOperatorResult] " + jPushMessage);
        // Only error code 0 counts as success; with any other code the result is logged above and
        // nothing is uploaded.
        if (jPushMessage.getErrorCode()==0){
        // The alias confirmed for this device becomes the device id handed to JPushManager.upload.
        String deviceId=jPushMessage.getAlias();
            JPushManager.getInstance().upload(deviceId);
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        Log.e(TAG, "[onMobileNumberOperatorResult] " + jPushMessage);
    }

}
