/*
 * Lazily created EggsProxy singleton; inherited pay initialises an order first, and the remote
 * class name points into the poxiaoeggs package.
 */
package com.taltanix.lib.proxy;

public class EggsProxy extends BaseHandleProxy {

    private EggsProxy() {
    }

    public static EggsProxy getInstance() {
        return EggsProxyHolder.proxy;
    }

    private static final class EggsProxyHolder {

        private static final EggsProxy proxy = new EggsProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.poxiaoeggs.EggsManager";
    }

}
