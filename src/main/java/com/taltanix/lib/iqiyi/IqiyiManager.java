/*
 * Adds QiLin conversion tracking to NormalManager's hooks, calling each superclass method first.
 * initApplication picks an app id by channel and initializes the SDK, and lifecycle events are
 * forwarded. Paid orders upload a purchase event, and logins of type 2 users upload a register
 * event. A holder class gives one lazily created instance.
 */
package com.taltanix.lib.iqiyi;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.taltanix.lib.Core;
import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.normal.NormalManager;
import com.taltanix.lib.pay.PayResultListener;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.iqiyi.qilin.trans.TransParam;

import java.util.HashMap;

public class IqiyiManager extends NormalManager {

    /**
     * Replaced in initApplication when the channel differs from the checked value, before
     * QiLinTrans.init reads it.
     */
    private String appId = "YOUR_QILIN_APP_ID";
    private String appName = "pxttby";

    public static IqiyiManager getInstance() {
        return IqiyiManager.IqiyiHolder.instance;
    }

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        // SDK logging is turned off before init.
        QiLinTrans.setDebug(TransParam.LogLevel.LOG_NONE, false, "");
        // Throws NullPointerException if the channel id is null.
        if (!Core.getInstance().getChannelId().equals("200001197")) {
            appId = "YOUR_QILIN_APP_ID_OTHER_CHANNEL";
        }
        QiLinTrans.init(application, appId);
    }

    @Override
    public void bindMainActivityLifeCircle(int action, Activity context) {
        super.bindMainActivityLifeCircle(action, context);
        // Only ON_RESUME and ON_DESTORY are forwarded. Other actions reach the superclass alone.
        switch (action) {
            case ON_RESUME:
                QiLinTrans.onResume();
                break;
            case ON_DESTORY:
                QiLinTrans.onDestroy();
                break;
        }
    }

    @Override
    public void firstRun(final Activity context) {
        super.firstRun(context);

    }

    @Override
    public void pay(String price, final PayResultListener payResultListener) {
        // The caller's listener hears of success before the purchase upload; failures are only
        // forwarded and nothing is uploaded.
        super.pay(price, new PayResultListener() {
            @Override
            public void paySuccess(String orderNo) {
                payResultListener.paySuccess(orderNo);
                Log.e("QiLinTransLog", "支付1 " + orderNo);
                QiLinTrans.uploadTrans("purchase");
            }

            @Override
            public void payFail(String orderError) {
                payResultListener.payFail(orderError);
            }
        });
    }

    @Override
    public void onLoginSuccess(String userId) {
        super.onLoginSuccess(userId);
        // Requires a current user; type 2 is treated as a new registration.
        if (AccountManager.getInstance().getCurrentUser().getType() == 2) {
            // 上传注册数据
            QiLinTrans.uploadTrans("register");
        }
    }

    @Override
    public void onRegister(int registerType, Boolean isSuccess) {
        super.onRegister(registerType, isSuccess);

    }

    /**
     * Created on the first order; maps order number to amount as text, so 9.99 becomes "9.99", and
     * a repeated order number overwrites the earlier entry.
     */
    private HashMap<String, String> orderMap;

    @Override
    public void onOrderCreated(String orderNo, String currency, float amount) {
        super.onOrderCreated(orderNo, currency, amount);
        if (orderMap == null)
            orderMap = new HashMap<>();
        Log.e("QiLinTransLog", "transactionId: " + orderNo + ", currencyAmount: " + amount);
        orderMap.put(orderNo, amount + "");
    }

    /**
     * Class initialization creates the instance on the first getInstance call, and the JVM makes
     * that initialization thread-safe.
     */
    private static class IqiyiHolder {
        private static IqiyiManager instance = new IqiyiManager();
    }

}
