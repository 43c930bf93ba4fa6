/*
 * Singleton around the QQ wallet open API, created on the first getInstance through a holder
 * class. startPay turns an order into a PayApi request, with the signing fields taken from the
 * order's attach JSON. It sends the request only when checkParams accepts it. isSupportQQPay
 * checks the client before paying. onPayResult forwards the result to payActivity, which the
 * caller must set beforehand.
 */
package com.taltanix.lib.pay;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltanix.lib.Core;
import com.taltanix.lib.bean.OrderInfo;
import com.taltanix.lib.ui.PayAct;
import com.taltanix.lib.utils.ToastUtils;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * 
 * <b>功能描述：</b>QQ支付管理器  <br/>
 */
public class QQPayManager {
	private static final class QQPayManagerHolder {
		private static final QQPayManager payManager = new QQPayManager();
	}

	// 创建第三方应用的APP_ID

	public static String APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * 提供一个静态方法，返回实例
	 */
	public static final QQPayManager getInstance() {
		return QQPayManagerHolder.payManager;
	}

	/**
	 * Field initializers run before the constructor body, so the context is ready when openApi is
	 * built.
	 */
	private final Context mContext = Core.getInstance().getApplication();
	private IOpenApi openApi;
	public PayAct payActivity = null;

	private QQPayManager() {
		openApi = OpenApiFactory.getInstance(mContext, APP_ID);
	}

	/**
	 * 判断手机是否已安装QQ客户端，并且判断QQ版本是否支持调起支付
	 */
	public boolean isSupportQQPay() {
		boolean isMobileQQInstalled = openApi.isMobileQQInstalled();
		if (!isMobileQQInstalled) {
			ToastUtils.show(mContext, "手机未安装QQ客户端,请安装后重试");
		}
		// Both checks always run, so the user can see both toasts.
		boolean isMobileQQSupportApi = openApi
				.isMobileQQSupportApi("pay");
		if (!isMobileQQSupportApi) {
			ToastUtils.show(mContext, "当前不支持QQ支付");
		}
		return isMobileQQInstalled && isMobileQQSupportApi;
	}

	public void onPayResult(boolean success) {
		payActivity.onQQPayResult(success);
	}

	public void startPay(OrderInfo payInfo) {
		// attach must be a JSON object holding sig, sigType, nonce, tokenId, bargainorId and
		// timeStamp.
		JSONObject json = JSON.parseObject(payInfo.getAttach());
		// 通过模块调用方式完成支付
		PayApi api = new PayApi();
		api.appId = APP_ID;
		api.serialNumber = payInfo.getOrderNum();
		// The scheme is "qwallet" followed by the app id.
		api.callbackScheme = "qwallet" + APP_ID;
		api.pubAcc = "";
		api.pubAccHint = "";
		api.sig = json.getString("sig");
		api.sigType = json.getString("sigType");
		api.nonce = json.getString("nonce");
		api.tokenId = json.getString("tokenId");
		api.bargainorId = json.getString("bargainorId");
		api.timeStamp = json.getLong("timeStamp");

		// 调用API
		boolean ret = api.checkParams();
		// When the check fails, nothing is sent and no result is reported.
		if (ret)
			openApi.execApi(api);
	}
}
