/*
 * One XianWanProxy, created on first getInstance through the nested ProxyHolder; it names the
 * xianwan manager class and inherits order-first payment.
 */
package com.taltanix.lib.proxy;

public class XianWanProxy extends BaseHandleProxy {

    private XianWanProxy() {
    }

    public static XianWanProxy getInstance() {
        return ProxyHolder.proxy;
    }

    private static final class ProxyHolder {

        private static final XianWanProxy proxy = new XianWanProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.xianwan.XianWanManager";
    }

}
