/*
 * Holder-based singleton naming the vivo manager class, paying through BaseHandleProxy's order
 * initialisation step before the base payment runs.
 */
package com.taltanix.lib.proxy;

public class VivoProxy extends BaseHandleProxy {

    private VivoProxy() {
    }

    public static VivoProxy getInstance() {
        return VivoProxyHolder.vivoProxy;
    }

    private static final class VivoProxyHolder {

        private static final VivoProxy vivoProxy = new VivoProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.vivo.VivoManager";
    }
}
