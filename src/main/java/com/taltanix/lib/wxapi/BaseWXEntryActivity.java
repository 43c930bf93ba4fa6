/*
 * Handles WeChat login and share callbacks. onCreate creates an IWXAPI with the app ID from Core
 * and hands it the launching intent, and the SDK then calls onReq or onResp. onResp sends auth
 * results to LoginManager and share results to ShareManager, then finishes. onNewIntent sends a
 * later intent through the same api and closes the activity. The flavour-package entry activities
 * inherit all of this.
 */
package com.taltanix.lib.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.taltanix.lib.Core;
import com.taltanix.lib.manager.LoginManager;
import com.taltanix.lib.manager.ShareManager;
import com.taltanix.lib.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Set in onCreate and reused by onNewIntent for later intents.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Core.getInstance().getWXAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // An incoming request closes the activity without being acted on.
        finish();
    }
    @Override
    public void onResp(BaseResp baseResp) {
        // The outcome is chosen first by errCode and then by response type. A response type other
        // than auth or send-message matches no inner case, so nothing is reported and the activity
        // stays open.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // A denied login reports the same FAIL_LOGIN marker that an unknown error
                        // code does.
                        LoginManager.getInstance().wxLoginCallBack("FAIL_LOGIN");
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        ShareManager.getInstance().shareWxResult(ShareManager.ERROR);
                        LogUtils.i("分享","分享授权失败");
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // The auth code travels through the same callback parameter that carries
                        // the FAIL_LOGIN and CANCEL_LOGIN markers, so the receiver tells them
                        // apart by value.
                        String code = ((SendAuth.Resp) baseResp).code;
                        LoginManager.getInstance().wxLoginCallBack(code);
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        ShareManager.getInstance().shareWxResult(ShareManager.SUCCESS);
                        LogUtils.i("分享","分享成功");
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        LoginManager.getInstance().wxLoginCallBack("CANCEL_LOGIN");
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        ShareManager.getInstance().shareWxResult(ShareManager.CANCEL);
                        LogUtils.i("分享","分享取消");
                        finish();
                        break;
                }
                break;
            // Any error code not listed above is handled like a denial: FAIL_LOGIN for login and
            // ERROR for share.
            default:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        LoginManager.getInstance().wxLoginCallBack("FAIL_LOGIN");
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        ShareManager.getInstance().shareWxResult(ShareManager.ERROR);
                        LogUtils.i("分享","分享失败");
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new intent; the activity finishes even when no
        // callback was invoked.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

}
