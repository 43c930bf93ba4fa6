/*
 * Lazily created YsdkFkbyProxy singleton; its remote class is the YsdkManager in the ysdk_fkby
 * package, separate from the one YsdkProxy names.
 */
package com.taltanix.lib.proxy;

public class YsdkFkbyProxy extends BaseHandleProxy {

    private YsdkFkbyProxy() {
    }

    public static YsdkFkbyProxy getInstance() {
        return YsdkFkbyProxyHolder.ysdkFkbyProxy;
    }

    private static final class YsdkFkbyProxyHolder {

        private static final YsdkFkbyProxy ysdkFkbyProxy = new YsdkFkbyProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.ysdk_fkby.YsdkManager";
    }

}
