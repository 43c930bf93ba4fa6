/*
 * Single JinliProxy instance, created on first getInstance; it reports the jinli manager class and
 * pays through the inherited order initialisation step.
 */
package com.taltanix.lib.proxy;

public class JinliProxy extends BaseHandleProxy {

    private JinliProxy() {
    }

    public static JinliProxy getInstance() {
        return JinliProxyHolder.jinliProxy;
    }

    private static final class JinliProxyHolder {

        private static final JinliProxy jinliProxy = new JinliProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.jinli.JinliManager";
    }

}
