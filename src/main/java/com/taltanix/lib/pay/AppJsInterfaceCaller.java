/*
 * Exposes methods to a WebView page as a JavaScript bridge. The page can read the logged-in user
 * and the device/app data as JSON text, close the page, keep the screen on, and start a recharge.
 * gameRecharge resets the two public state fields and then, on the UI thread, finds a plugin class
 * by reflection and calls its pay method with a listener. Each outcome goes through setPayResult,
 * and the page polls gameBack to read the pair back. setPayResult and gameBack lock on this
 * object, so a read never sees half an update.
 */
package com.taltanix.lib.pay;

import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.ui.base.BaseWebAct;
import com.taltanix.lib.utils.AndroidUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class AppJsInterfaceCaller {

	private BaseWebAct activity;

	public AppJsInterfaceCaller(BaseWebAct activity) {
		this.activity = activity;
	}

	/**
	 * Result codes stored in GameRechangeSuccess.
	 */
	public static final int RECHARGE_FAIL = 0;
	public static final int RECHARGE_SUCCESS = 1;
	public static final int RECHARGE_CANCEL = 2;

	/**
	 * 充值状态标识：0未支付，1已支付
	 */
	public static final int RECHARGE_STATE_UN_PAY = 0;
	public static final int RECHARGE_STATE_HAS_PAY = 1;

	/**
	 * Set to RECHARGE_STATE_UN_PAY when a recharge starts, and to RECHARGE_STATE_HAS_PAY once any
	 * outcome arrives.
	 */
	public int GameRechargeState = 0;
	public int GameRechangeSuccess = 0;

	/**
	 * 用户数据
	 */
	@JavascriptInterface
	public String getUserData() {
		// The empty defaults keep all four keys in the JSON when no user is logged in.
		String userId = "";
		String userName = "";
		String userToken = "";
		User user = AccountManager.getInstance().getCurrentUser();
		if (user != null) {
			userId = user.getUserId() + "";
			userName = user.getNickName();
			userToken = user.getAccessToken();
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("userId", userId);
			obj.put("userName", userName);
			obj.put("userToken", userToken);
			obj.put("userType", "");
			return obj.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 产品数据
	 */
	@JavascriptInterface
	public String getProductData() {
		String platformVersion = Build.VERSION.RELEASE;
		String appVersion = AndroidUtils.getVersion();
		String url = Constants.BASIC_UIC_URL;
		String s = url.substring(url.indexOf("//") + 2);
		String server = s.substring(0, s.indexOf("/"));
		try {
			JSONObject obj = new JSONObject();
			obj.put("uuid", Core.getInstance().getDeviceId());
			obj.put("deviceId", AndroidUtils.getDiviceId());
			obj.put("platformCode", "Android");
			obj.put("platformVersion", platformVersion);
			obj.put("appVersion", appVersion);
			obj.put("cmdId", 0);
			obj.put("cmdName", "");
			obj.put("server", server);
			obj.put("appChannel", Core.getInstance().getChannelId());
			return obj.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 关闭加载窗口
	 */
	@JavascriptInterface
	public void closeLoaderWindows() {
		// Bridge calls do not arrive on the UI thread, so the page action is posted there.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.onBackPressed();// 关闭当前页面
			}

		});
	}

	/**
	 * 充值完成返回游戏 &{GameRechangeSuccess: 0, GameRechargeState: 0}
	 * GameRechangeSuccess 充值是否成功
	 * GameRechargeState充值状态标识（0未支付，1已支付）
	 */
	@JavascriptInterface
	public synchronized String gameBack() {
		// After a successful payment this gives {"GameRechangeSuccess":1,"GameRechargeState":1},
		// and during payment both are 0.
		JSONObject obj = new JSONObject();
		try {
			obj.put("GameRechangeSuccess", GameRechangeSuccess);
			obj.put("GameRechargeState", GameRechargeState);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@JavascriptInterface
	public void backHome() {
		// Finishes the activity outright instead of going through onBackPressed as
		// closeLoaderWindows does.
		finishActivity();// 关闭当前页面
	}

	/**
	 * 防止屏幕被锁定
	 */
	@JavascriptInterface
	public void idleTimerDisabled() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
				}

			});
		}
	}

	@JavascriptInterface
	public void gameRecharge(final String shopInfo) {
		// Reset first, so a gameBack poll reports state 0 until an outcome is recorded.
		GameRechargeState = RECHARGE_STATE_UN_PAY;
		GameRechangeSuccess = RECHARGE_FAIL;
		// 能进入充值说明未支付过
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Looked up at runtime, so a missing plugin raises ClassNotFoundException
						// and is recorded as a failure. getInstance is invoked with a null
						// receiver because it is static.
						Class<?> clazz = Class
								.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");
						Method method = clazz.getMethod("getInstance");
						Object manager = method.invoke(null);
						Method payMethod = clazz.getMethod("pay", String.class,
								PayResultListener.class);
						payMethod.invoke(manager, shopInfo,
								new PayResultListener() {

									@Override
									public void paySuccess(String msg) {
										setPayResult(RECHARGE_SUCCESS);
									}

									@Override
									public void payFail(String msg) {
										// 包含取消二字表示用户取消充值
										if (!TextUtils.isEmpty(msg)
												&& msg.contains("取消")) {
											setPayResult(RECHARGE_CANCEL);
										} else {
											setPayResult(RECHARGE_FAIL);
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
						// Recording a failure here moves the state to 1, so the page stops
						// waiting.
						setPayResult(RECHARGE_FAIL);
					}
				}
			});
		}
	}

	/**
	 * 设置支付结果
	 */
	public synchronized void setPayResult(int result) {
		// Fail and cancel also set the state to paid, so state 1 means finished and the outcome is
		// in GameRechangeSuccess.
		GameRechargeState = RECHARGE_STATE_HAS_PAY;
		GameRechangeSuccess = result;
	}

	private void finishActivity() {
		if (activity != null) {
			activity.finish();
		}
	}
}
