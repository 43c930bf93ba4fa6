/*
 * Singleton proxy naming the hwsdk manager class; payment is inherited, so an order is initialised
 * before the base pay runs.
 */
package com.taltanix.lib.proxy;

public class HwProxy extends BaseHandleProxy {

    private HwProxy() {
    }

    public static HwProxy getInstance() {
        return HwProxyHolder.hwProxy;
    }

    private static final class HwProxyHolder {

        private static final HwProxy hwProxy = new HwProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.hwsdk.HWSdkManager";
    }
}
