/*
 * Singleton proxy for the oppo manager class; its inherited pay waits for an initialised order
 * before handing off to BaseProxy.
 */
package com.taltanix.lib.proxy;

public class OppoProxy extends BaseHandleProxy {

    private OppoProxy() {
    }

    public static OppoProxy getInstance() {
        return OppoProxyHolder.oppoProxy;
    }

    private static final class OppoProxyHolder {

        private static final OppoProxy oppoProxy = new OppoProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.oppo.OppoManager";
    }
}
