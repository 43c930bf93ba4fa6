/*
 * Single holder of the Tencent QQ and WeChat API handles, built from app ids supplied by Core.
 * initThirdParty must run before the getters return anything but null.
 */
package com.taltanix.lib.login;

import android.content.Context;

import com.taltanix.lib.Core;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public final class ThirdPartyManager {

    private final Context mContext;
    private Tencent mTencentApi;
    private IWXAPI mWeiXinApi;


    private ThirdPartyManager() {
        // Captured on the first getInstance call, so Core's application must exist by then.
        mContext = Core.getInstance().getApplication();
    }

    private static final class ThirdPartyManagerHolder {
        private static final ThirdPartyManager thirdPartyManager = new ThirdPartyManager();
    }

    public final static ThirdPartyManager getInstance() {
        return ThirdPartyManagerHolder.thirdPartyManager;
    }

    /**
     * 初始化个个三方
     */
    public final void initThirdParty() {
        initWeiXinApi();
        initQQApi();
    }

    /**
     * 微信api
     */
    private void initWeiXinApi() {
        mWeiXinApi = WXAPIFactory.createWXAPI(mContext, Core.getInstance().getWXAppId(), true);
        // Unregisters before registering, so a repeated init registers the current app id again.
        mWeiXinApi.unregisterApp();
        mWeiXinApi.registerApp(Core.getInstance().getWXAppId());
    }

    /**
     * qq api
     */
    private void initQQApi() {
        mTencentApi = Tencent.createInstance(Core.getInstance().getQQAppId(), mContext);
    }

    /**
     * Null until initThirdParty has run.
     */
    public final Tencent getQQApi() {

        return mTencentApi;
    }

    public final IWXAPI getWeiXinApi() {
        return mWeiXinApi;
    }
}
