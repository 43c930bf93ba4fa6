/*
 * Singleton proxy pointing at the yaoyiyao manager class; it is created lazily via its holder and
 * initialises an order before every inherited payment.
 */
package com.taltanix.lib.proxy;

/**
 * 摇一摇
 */

public class YaoYiYaoProxy extends BaseHandleProxy {

    private YaoYiYaoProxy() {
    }

    public static YaoYiYaoProxy getInstance() {
        return YaoYiYaoProxyHolder.yaoYiYaoProxy;
    }

    private static final class YaoYiYaoProxyHolder {

        private static final YaoYiYaoProxy yaoYiYaoProxy = new YaoYiYaoProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.yaoyiyao.YaoYiYaoManager";
    }

}
