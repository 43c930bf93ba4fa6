/*
 * Holder-created OcpcProxy singleton naming the baiduocpc manager class; its inherited pay first
 * initialises an order through OrderManager, then pays.
 */
package com.taltanix.lib.proxy;

/**
 * 百度营销
 */

public class OcpcProxy extends BaseHandleProxy {

    private OcpcProxy() {
    }

    public static OcpcProxy getInstance() {
        return OcpcProxyHolder.proxy;
    }

    private static class OcpcProxyHolder {
        private static OcpcProxy proxy = new OcpcProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.baiduocpc.OcpcManager";
    }

}
