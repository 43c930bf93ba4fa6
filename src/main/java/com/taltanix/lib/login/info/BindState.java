/*
 * Asks the server whether an account is already bound to QQ or WeChat, with one static method for
 * each provider. The QQ check sends the given openId, and the WeChat check sends an authorization
 * code with the configured WeChat app id. Both run on the default schedulers and report through
 * the same BindStateListener. The result comes back as a BindStatus or as the exception message.
 */
package com.taltanix.lib.login.info;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.BindStatus;
import com.taltanix.lib.bean.QQBindStateParams;
import com.taltanix.lib.bean.WxBindStateParams;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

/**
 * 获取绑定微信 / QQ 状态
 */
public class BindState {

    /**
     * The method name onScuess is part of the contract and must be spelled this way by
     * implementers. onError receives Throwable.getMessage(), which can be null.
     */
    public interface BindStateListener{
        void onScuess(BindStatus bindStatus);
        void onError(String err);
    }

    /**
     * Identifies the user by QQ openId alone, with no app id, unlike the WeChat variant.
     */
    public static void getQQBindState(String openId, final BindStateListener bindStateListener){
        QQBindStateParams qqBindStateParams = new QQBindStateParams();
        qqBindStateParams.setOpenId(openId);
        ServiceFactory.getInstance().createService(JDDApiService.class,Constants.BASIC_UIC_URL)
                .getIsQQBind(qqBindStateParams)
                .compose(RxUtils.<BindStatus>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<BindStatus>() {
                    @Override
                    public void onSuccess(BindStatus bindStatus) {
                        if(bindStateListener != null){
                            bindStateListener.onScuess(bindStatus);
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        if(bindStateListener != null){
                            bindStateListener.onError(e.getMessage());
                        }
                    }

                });
    }


    /**
     * Needs a fresh WeChat authorization code, such as the one WeiXinLogin passes to a
     * WXInfoListener. The app id comes from Core, so Core must be configured first.
     */
    public static void getWXBindState(String code, final BindStateListener bindStateListener){
        WxBindStateParams wxBindStateParams = new WxBindStateParams();
        wxBindStateParams.setAppId(Core.getInstance().getWXAppId());
        wxBindStateParams.setCode(code);
        ServiceFactory.getInstance().createService(JDDApiService.class,Constants.BASIC_UIC_URL)
                .getIsWeiXinBind(wxBindStateParams)
                .compose(RxUtils.<BindStatus>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<BindStatus>() {
                    @Override
                    public void onSuccess(BindStatus bindStatus) {
                        if(bindStateListener != null){
                            bindStateListener.onScuess(bindStatus);
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        if(bindStateListener != null){
                            bindStateListener.onError(e.getMessage());
                        }
                    }


                });
    }
}
