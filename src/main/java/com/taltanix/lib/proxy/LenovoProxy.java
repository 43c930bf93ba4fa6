/*
 * Singleton proxy for the lenovo manager class, built on first getInstance; payment runs through
 * BaseHandleProxy so an order exists before paying.
 */
package com.taltanix.lib.proxy;

public class LenovoProxy extends BaseHandleProxy {

    private LenovoProxy() {
    }

    public static LenovoProxy getInstance() {
        return LenovoProxyHolder.lenovoProxy;
    }

    private static final class LenovoProxyHolder {

        private static final LenovoProxy lenovoProxy = new LenovoProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.lenovo.LenovoManager";
    }
}
