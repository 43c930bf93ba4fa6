/*
 * Lazily created TouTiaoProxy singleton; getRemoteClassName returns the toutiao SDK manager class,
 * and every pay request is preceded by order initialisation.
 */
package com.taltanix.lib.proxy;

/**
 * 今日头条
 */

public class TouTiaoProxy extends BaseHandleProxy {

    private TouTiaoProxy() {
    }

    public static TouTiaoProxy getInstance() {
        return TouTiaoProxyHolder.toutiaoProxy;
    }

    private static final class TouTiaoProxyHolder {

        private static final TouTiaoProxy toutiaoProxy = new TouTiaoProxy();
    }

    @Override
    public String getRemoteClassName() {
        return "com.taltanix.lib.toutiao.TouTiaoSdkManager";
    }

}
