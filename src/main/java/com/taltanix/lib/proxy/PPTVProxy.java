/*
 * Lazily created PPTVProxy singleton; getRemoteClassName gives the pptv manager class, and
 * payments pass through order initialisation inherited from BaseHandleProxy.
 */
package com.taltanix.lib.proxy;

/**
 * PPTV
 */

public class PPTVProxy extends BaseHandleProxy {

    private PPTVProxy() {
    }

    public static PPTVProxy getInstance() {
        return PPTVProxyHolder.pptvProxy;
    }

    private static final class PPTVProxyHolder {

        private static final PPTVProxy pptvProxy = new PPTVProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.pptv.PPTVManager";
    }

}
