/*
 * One lazily built DQDProxy instance that inherits order-first payment and reports the dqd SDK
 * manager class as its remote class name.
 */
package com.taltanix.lib.proxy;

public class DQDProxy extends BaseHandleProxy {

    private DQDProxy() {
    }

    public static DQDProxy getInstance() {
        return DqdProxyHolder.dqdProxy;
    }

    private static final class DqdProxyHolder {

        private static final DQDProxy dqdProxy = new DQDProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.dqd.DQDSdkManager";
    }

}
