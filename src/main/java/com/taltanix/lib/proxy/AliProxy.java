/*
 * Lazily created singleton proxy; pay goes through BaseHandleProxy's order initialisation, and
 * getRemoteClassName supplies the Ali manager class name.
 */
package com.taltanix.lib.proxy;

public class AliProxy extends BaseHandleProxy {

    private AliProxy() {
    }

    public static AliProxy getInstance() {
        return AliProxyHolder.aliProxy;
    }

    private static final class AliProxyHolder {

        private static final AliProxy aliProxy = new AliProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.ali.AliManager";
    }

}
