/*
 * Single SamsungProxy, created when getInstance first touches its holder; it returns the samsung
 * manager class name and inherits order-then-pay behaviour.
 */
package com.taltanix.lib.proxy;

public class SamsungProxy extends BaseHandleProxy {

    private SamsungProxy() {
    }

    public static SamsungProxy getInstance() {
        return SamsungProxyHolder.samsungProxy;
    }

    private static final class SamsungProxyHolder {

        private static final SamsungProxy samsungProxy = new SamsungProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.samsung.SamsungManager";
    }

}
