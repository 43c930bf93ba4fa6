/*
 * One QiDianProxy instance, built on first getInstance via its holder; it names the qidian manager
 * class and pays only after an order is initialised.
 */
package com.taltanix.lib.proxy;

/**
 * qidian
 */

public class QiDianProxy extends BaseHandleProxy {

    private QiDianProxy() {
    }

    public static QiDianProxy getInstance() {
        return QiDianProxyHolder.qiDianProxy;
    }

    private static final class QiDianProxyHolder {

        private static final QiDianProxy qiDianProxy = new QiDianProxy();
    }

    @Override
    public String getRemoteClassName() {
        return  "com.taltanix.lib.qidian.QiDianManager";
    }

}
