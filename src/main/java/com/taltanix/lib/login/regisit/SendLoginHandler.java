/*
 * Sends an SMS login code to a phone number with a single server request on the default
 * schedulers. It holds no state. Success ignores the response body, and an error passes the
 * exception message, which may be null, to the RequestListener.
 */
package com.taltanix.lib.login.regisit;

import com.taltanix.lib.bean.SendVerCode;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

/**
 * 发送手机登录验证码
 */
public class SendLoginHandler{

    public SendLoginHandler(){

    }

    /**
     * The phone number is sent as given, and a null listener means the outcome is dropped.
     */
    public void sendLoginCode(String phone, final RequestListener requestListener){
        SendVerCode sendVerCode = new SendVerCode();
        sendVerCode.setPhone(phone);
        ServiceFactory.getInstance()
                .createService(JDDApiService.class,Constants.BASIC_UIC_URL)
                .sendLoginCode(sendVerCode)
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {

                    @Override
                    public void onSuccess(String s) {
                        if(requestListener != null){
                            requestListener.requestSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        if(requestListener != null){
                            requestListener.requestError(e.getMessage());
                        }
                    }

                });
    }

}
