/*
 * Singleton holding the WeChat pay API. initThirdParty must run before sendWXPay, which otherwise
 * returns without sending. Initialisation creates the API from the application context, then
 * unregisters and registers the app id. sendWXPay copies each field of a WXPayReq into a PayReq
 * and sends it.
 */
package com.taltanix.lib.pay;

import android.content.Context;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.WXPayReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * <b>功能描述：</b>微信支付管理器 <br/>
 */
public class WxPayManager {
	private final Context mContext = Core.getInstance().getApplication();
	public static final String WX_PAY_APPID = "YOUR_WX_APP_ID";
	private IWXAPI mWeiXinPayApi;

	private WxPayManager() {

	}

	private static final class WxPayManagerHolder {
		private static final WxPayManager wxPayManager = new WxPayManager();
	}

	/**
	 * 提供一个静态方法，返回实例
	 */
	public static final WxPayManager getInstance() {
		return WxPayManagerHolder.wxPayManager;
	}

	/**
	 * 初始化第三方SDK
	 */
	public final void initThirdParty() {
		initWeiXinApi();
	}

	/**
	 * <b>功能描述：</b>初始化微信API <br>
	 */
	private void initWeiXinApi() {
		// The last argument asks the SDK to check the app signature.
		mWeiXinPayApi = WXAPIFactory.createWXAPI(mContext, WX_PAY_APPID, true);
		// First, unregister
		mWeiXinPayApi.unregisterApp();
		// Second, register
		mWeiXinPayApi.registerApp(WX_PAY_APPID);
	}

	/**
	 * <b>功能描述：</b>发送微信支付信息 <br>
	 * 
	 * @param mWXPayBean
	 *            微信支付请求的信息
	 */
	public void sendWXPay(WXPayReq mWXPayBean) {
		// Null until initThirdParty has run, so the request is dropped without notice.
		if (mWeiXinPayApi == null) {
			return;
		}
		PayReq request = new PayReq();
		request.appId = mWXPayBean.getAppid();
		request.prepayId = mWXPayBean.getPrepayid();
		request.packageValue = mWXPayBean.getPkgValue();
		request.nonceStr = mWXPayBean.getNoncestr();
		request.partnerId = mWXPayBean.getPartnerid();
		request.timeStamp = mWXPayBean.getTimestamp();
		request.sign = mWXPayBean.getSign();
		mWeiXinPayApi.sendReq(request);
	}
}
