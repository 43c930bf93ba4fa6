/*
 * Singleton proxy for the tianyu manager class; payment is inherited, so OrderManager supplies an
 * order before the base pay is invoked.
 */
package com.taltanix.lib.proxy;

public class TianyuProxy extends BaseHandleProxy {

    private TianyuProxy() {
    }

    public static TianyuProxy getInstance() {
        return TianyuProxyHolder.tianyuProxy;
    }

    private static final class TianyuProxyHolder {

        private static final TianyuProxy tianyuProxy = new TianyuProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.tianyu.TianyuManager";
    }

}
