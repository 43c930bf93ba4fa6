/*
 * Pay flow shared by the platform proxies: a goods id is first turned into an order through
 * OrderManager, and only that order reaches the inherited BaseProxy payment.
 */
package com.taltanix.lib.proxy;

import android.text.TextUtils;

import com.taltanix.lib.manager.OrderManager;
import com.taltanix.lib.pay.PayResultListener;

/**
 * 所有包含订单初始化的都走这个类
 */

public abstract class BaseHandleProxy extends BaseProxy {

    @Override
    public void pay(final String outGoodsId, final PayResultListener payResultListener) {
        // An empty id or a missing listener returns silently, with no failure callback.
        if (TextUtils.isEmpty(outGoodsId) || payResultListener == null) {
            return;
        }
        OrderManager.getInstance().initOrder(outGoodsId, new OrderManager.OrderInitListener() {
            @Override
            public void success(String order) {
                callProxyPay(order, payResultListener);
            }

            @Override
            public void error(String errorMsg) {
                payResultListener.payFail(errorMsg);
            }
        });
    }

    /**
     * Calls the superclass pay directly, skipping the order step above.
     */
    public void callProxyPay(String order, PayResultListener payResultListener) {
        super.pay(order, payResultListener);
    }
}
