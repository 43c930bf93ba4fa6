/*
 * Lazily built NiGuangProxy singleton whose remote class is the niguang manager; pay is inherited,
 * initialising an order before the base pay call.
 */
package com.taltanix.lib.proxy;

public class NiGuangProxy extends BaseHandleProxy {

    private NiGuangProxy() {
    }

    public static NiGuangProxy getInstance() {
        return NiGuangProxyHolder.niGuangProxy;
    }

    private static final class NiGuangProxyHolder {

        private static final NiGuangProxy niGuangProxy = new NiGuangProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.niguang.NiGuangManager";
    }

}
