/*
 * Singleton proxy for the bdsdk manager class; its inherited pay obtains an order from
 * OrderManager before delegating to BaseProxy.
 */
package com.taltanix.lib.proxy;

public class BdProxy extends BaseHandleProxy {

    private BdProxy() {
    }

    public static BdProxy getInstance() {
        return BdProxyHolder.bdProxy;
    }

    private static final class BdProxyHolder {

        private static final BdProxy bdProxy = new BdProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.bdsdk.BDSDKManager";
    }

}
