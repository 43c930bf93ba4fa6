/*
 * Singleton proxy naming the YsdkManager in the ysdk package; pay is inherited, so a goods id
 * becomes an order before the base payment call.
 */
package com.taltanix.lib.proxy;

/**
 * 注意此代理是在调用带有订单初始化的时候使用
 */
public class YsdkProxy extends BaseHandleProxy {

    private YsdkProxy() {
    }

    public static YsdkProxy getInstance() {
        return YsdkProxyHolder.ysdkProxy;
    }

    private static final class YsdkProxyHolder {

        private static final YsdkProxy ysdkProxy = new YsdkProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.ysdk.YsdkManager";
    }

}
