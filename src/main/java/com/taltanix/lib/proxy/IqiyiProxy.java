/*
 * Holder-based singleton that pairs the iqiyi manager class name with BaseHandleProxy's
 * order-then-pay flow for every payment request.
 */
package com.taltanix.lib.proxy;

public class IqiyiProxy extends BaseHandleProxy {

    private IqiyiProxy() {
    }

    public static IqiyiProxy getInstance() {
        return IqiyiProxyHolder.proxy;
    }

    private static final class IqiyiProxyHolder {

        private static final IqiyiProxy proxy = new IqiyiProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.iqiyi.IqiyiManager";
    }

}
