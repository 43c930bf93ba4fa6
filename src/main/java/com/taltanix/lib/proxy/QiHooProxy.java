/*
 * Singleton proxy naming the qihoo manager class, created lazily through a nested holder, with
 * order-first payment inherited from BaseHandleProxy.
 */
package com.taltanix.lib.proxy;

public class QiHooProxy extends BaseHandleProxy {

    private QiHooProxy() {
    }

    public static QiHooProxy getInstance() {
        return QiHooProxyHolder.qiHooProxy;
    }

    private static final class QiHooProxyHolder {

        private static final QiHooProxy qiHooProxy = new QiHooProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.qihoo.QiHooManager";
    }

}
