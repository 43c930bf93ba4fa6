/*
 * Lazily created KuaiShouProxy singleton; each pay call first asks OrderManager for an order, and
 * getRemoteClassName returns the kuaishou manager class.
 */
package com.taltanix.lib.proxy;

public class KuaiShouProxy extends BaseHandleProxy {

    private KuaiShouProxy() {
    }

    public static KuaiShouProxy getInstance() {
        return KuaiShouProxyHolder.kuaishouProxy;
    }

    private static final class KuaiShouProxyHolder {

        private static final KuaiShouProxy kuaishouProxy = new KuaiShouProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.kuaishou.KuaiShouManager";
    }

}
