/*
 * Sets up the Umeng SDK and syncs this device's push token with the platform server. init reads
 * the app key, secret and channel from Core and initializes Umeng only when all three are
 * non-empty. sendPushToken reads the token from pushAgent and posts it along with app and device
 * details. unBindToken asks the server to drop the binding and notifies its listener either way.
 */
package com.taltanix.lib.manager;

import android.text.TextUtils;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.PushToken;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.LogUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

/**
 * 有盟推送推送
 */

public class YouMengSdkManager {

    /**
     * Only read in this class. While it is null, getYouMengDeviceToken returns "" and
     * sendPushToken sends nothing.
     */
    private PushAgent pushAgent;

    private YouMengSdkManager() {
    }

    public static YouMengSdkManager getInstance() {
        return YouMengSdkManagerHolder.youMengSdkManager;
    }

    private static final class YouMengSdkManagerHolder {
        private static final YouMengSdkManager youMengSdkManager = new YouMengSdkManager();
    }

    public void init() {
        // 在此处调用基础组件包提供的初始化函数 相应信息可在应用管理 -> 应用信息 中找到 http://message.umeng.com/list/apps
        // 参数一：当前上下文context；
        // 参数二：应用申请的Appkey（需替换）；
        // 参数三：渠道名称；
        // 参数四：设备类型，必须参数，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；默认为手机；
        // 参数五：Push推送业务的secret
        String appKey = Core.getInstance().getUMAppKey();
       String appSecret = Core.getInstance().getUMAppSecret();
        String channel = Core.getInstance().getUMAppChannel();
        // Any empty value skips initialization with a debug log, so the rest of the app runs
        // without Umeng configured.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(channel)) {
            LogUtils.d("youmeng_config", "if use youmeng please set the youmeng key,channel,secret");
            return;
        }
        UMConfigure.init(Core.getInstance().getApplication(), appKey, channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                appSecret);
    }

    private void initPushAisle() {
    }

    public String getYouMengDeviceToken() {
        return pushAgent != null ? pushAgent.getRegistrationId() : "";
    }

    /**
     * 发送推送Token至服务器,保存至服务器
     */
    public final void sendPushToken() {
        String deviceToken = getYouMengDeviceToken();
        // With no token there is nothing to register, so no request is made.
        if (TextUtils.isEmpty(deviceToken))
            return;

        PushToken token = new PushToken();
        // The bundle id field carries the Umeng app key, and the version and uuid come from
        // DeviceInfoManager.
        token.setBundleId(Core.getInstance().getUMAppKey());
        token.setClientVersion(DeviceInfoManager.getInstance().getVersionNum());
        token.setUuid(DeviceInfoManager.getInstance().getDeviceNum());
        token.setDeviceToken(deviceToken);
        // Both result handlers are empty, so the outcome of this upload reaches no caller.
        ServiceFactory
                .getInstance()
                .createService(JDDApiService.class, Constants.BASIC_PLATFORM_URL).updatePushToken(token)
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {

                    @Override
                    public void onError(Throwable e, int code) {
                    }

                    @Override
                    public void onSuccess(String resultJson) {
                    }
                });
    }

    /**
     * 解除绑定
     */
    public final void unBindToken(final UnBindListener unBindListener) {
        // The listener fires on success and on error alike, so callers continue whatever the
        // server replies.
        ServiceFactory
                .getInstance()
                .createService(JDDApiService.class, Constants.BASIC_PLATFORM_URL).unBindPushToken()
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {

                    @Override
                    public void onSuccess(String resultJson) {
                        if (unBindListener != null)
                            unBindListener.onUnBindComplete();
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if (unBindListener != null)
                            unBindListener.onUnBindComplete();
                    }
                });
    }

    /**
     * Callback for unBindToken, called once per request whatever the outcome.
     */
    public interface UnBindListener {
        void onUnBindComplete();
    }
}
