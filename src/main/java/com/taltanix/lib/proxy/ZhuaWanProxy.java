/*
 * One ZhuaWanProxy, built on first getInstance through ProxyHolder; it returns the zhuawan manager
 * class name and pays via inherited order initialisation.
 */
package com.taltanix.lib.proxy;

public class ZhuaWanProxy extends BaseHandleProxy {

    private ZhuaWanProxy() {
    }

    public static ZhuaWanProxy getInstance() {
        return ProxyHolder.proxy;
    }

    private static final class ProxyHolder {

        private static final ZhuaWanProxy proxy = new ZhuaWanProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.zhuawan.ZhuaWanManager";
    }

}
