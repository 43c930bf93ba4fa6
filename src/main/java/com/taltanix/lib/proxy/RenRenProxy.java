/*
 * Lazily built RenRenProxy singleton pointing at the rrsdk manager class; inherited pay turns the
 * goods id into an order before the base payment.
 */
package com.taltanix.lib.proxy;

/**
 * 人人
 */

public class RenRenProxy extends BaseHandleProxy {

    private RenRenProxy() {
    }

    public static RenRenProxy getInstance() {
        return RenRenProxyHolder.renrenProxy;
    }

    private static final class RenRenProxyHolder {

        private static final RenRenProxy renrenProxy = new RenRenProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.rrsdk.RenRenSdkManager";
    }

}
