/*
 * Single shared BaiduProxy, built when getInstance first loads its holder class; it inherits
 * order-first payment and names the Baidu SDK manager class.
 */
package com.taltanix.lib.proxy;

public class BaiduProxy extends BaseHandleProxy {

    private BaiduProxy() {
    }

    public static BaiduProxy getInstance() {
        return BaiduSdkProxyHolder.baidusdkProxy;
    }

    private static final class BaiduSdkProxyHolder {

        private static final BaiduProxy baidusdkProxy = new BaiduProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.baidusdk.BaiduSDKManager";
    }

}
