/*
 * Receives WeChat payment callbacks. onCreate builds an IWXAPI and passes it the launching intent,
 * and the SDK then calls onReq or onResp on this activity. A pay response becomes an integer
 * result that is posted as a BaseTaltaNixEvent over RxBus, and then the activity closes.
 * onNewIntent repeats the dispatch for an intent that reaches an existing instance.
 */
package com.ralneria.by001.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.taltanix.lib.constant.BaseTaltaNixEvent;
import com.taltanix.lib.net.RxBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The api created here is the one onNewIntent reuses later.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        PayResp payResp = (PayResp) baseResp;
        // Result codes: ERR_OK gives 1, ERR_USER_CANCEL gives 3, and ERR_AUTH_DENIED or any other
        // error code gives 2. A response of another type posts nothing and leaves the activity
        // open.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    sendWXPayResult(2);
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    sendWXPayResult(1);
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    sendWXPayResult(3);
                    finish();
                }
                break;
            default:
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    sendWXPayResult(2);
                    finish();
                }
                break;
        }
    }

    /**
     * Posts a BaseTaltaNixEvent of type 3 carrying res, to be picked up by RxBus subscribers.
     */
    public void sendWXPayResult(int res) {
        BaseTaltaNixEvent wxPayEvent = new BaseTaltaNixEvent(3);
        wxPayEvent.setResult(res);
        RxBus.getInstance().post(wxPayEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent; the activity finishes whether or
        // not a result was posted.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

}
