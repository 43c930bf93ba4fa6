/*
 * One shared MeizuProxy, created when its holder class loads; it names the meizu manager class and
 * inherits order-first payment handling.
 */
package com.taltanix.lib.proxy;

public class MeizuProxy extends BaseHandleProxy {

    private MeizuProxy() {
    }

    public static MeizuProxy getInstance() {
        return MeizuProxyHolder.meizuProxy;
    }

    private static final class MeizuProxyHolder {

        private static final MeizuProxy meizuProxy = new MeizuProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.meizu.MeizuManager";
    }

}
