/*
 * Lazily built XiaoMiProxy singleton whose remote class is the xiaomisdk manager; inherited pay
 * initialises an order before delegating to BaseProxy.
 */
package com.taltanix.lib.proxy;

public class XiaoMiProxy extends BaseHandleProxy {

    private XiaoMiProxy() {
    }

    public static XiaoMiProxy getInstance() {
        return XiaoMiProxyHolder.xiaoMiProxy;
    }

    private static final class XiaoMiProxyHolder {

        private static final XiaoMiProxy xiaoMiProxy = new XiaoMiProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.xiaomisdk.XiaoMiManager";
    }

}
