/*
 * Holds one BaiduStreamProxy, created on the first getInstance call through the nested holder;
 * payments initialise an order first, and the remote name points at the stream manager class.
 */
package com.taltanix.lib.proxy;

public class BaiduStreamProxy extends BaseHandleProxy {

    private BaiduStreamProxy() {
    }

    public static BaiduStreamProxy getInstance() {
        return BaiduStreamProxyHolder.baidustreamProxy;
    }

    private static final class BaiduStreamProxyHolder {

        private static final BaiduStreamProxy baidustreamProxy = new BaiduStreamProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.baidustream.BaiduStreamManager";
    }

}
