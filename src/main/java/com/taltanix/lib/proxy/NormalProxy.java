/*
 * Singleton proxy targeting the normal manager class; like the other BaseHandleProxy subclasses,
 * it converts a goods id into an order before paying.
 */
package com.taltanix.lib.proxy;

/**
 * 通用接口调用
 */
public class NormalProxy extends BaseHandleProxy {

    private NormalProxy() {
    }

    public static NormalProxy getInstance() {
        return NormalProxyHolder.normalProxy;
    }

    private static final class NormalProxyHolder {

        private static final NormalProxy normalProxy = new NormalProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.normal.NormalManager";
    }

}
