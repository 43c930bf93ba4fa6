/*
 * Carries out the two server calls used to reset a forgotten password: sending a verification code
 * to a phone and submitting the phone, SMS code and new password. The class holds no state, and
 * the two calls do not depend on each other in code. The caller supplies the SMS value to findPsw.
 * Both report only success or an error message through RequestListener.
 */
package com.taltanix.lib.login.regisit;

import com.taltanix.lib.bean.ForgetPwdReq;
import com.taltanix.lib.bean.SendVerCode;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

/**
 * 忘记密码发送手机号码
 */
public class ForgetPswHandler {


    /**
     * Success ignores the response body and only signals requestSuccess; an error passes on the
     * exception message, which may be null.
     */
    public void sendForgetPswCode(String phone, final RequestListener requestListener) {
        SendVerCode sendVerCode = new SendVerCode();
        sendVerCode.setPhone(phone);

        ServiceFactory.getInstance()
                .createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .sendForgetVerificationCode(sendVerCode)
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {

                    @Override
                    public void onSuccess(String result) {
                        if (requestListener != null) {
                            requestListener.requestSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        if (requestListener != null) {
                            requestListener.requestError(e.getMessage());
                        }
                    }

                });
    }


    /**
     * 忘记登录密码
     */
    public void findPsw(String phone, String sms, String password, final RequestListener requestListener) {
        // All three values are sent as given; no format or emptiness check happens on the client.
        ForgetPwdReq forgetPwdReq = new ForgetPwdReq();
        forgetPwdReq.setPhone(phone);
        forgetPwdReq.setPassword(password);
        forgetPwdReq.setSms(sms);

        ServiceFactory.getInstance()
                .createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .newForgetpassword(forgetPwdReq)
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    // The returned string is discarded, so callers learn only that the reset
                    // succeeded.
                    @Override
                    public void onSuccess(String result) {
                        if (requestListener != null) {
                            requestListener.requestSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        if (requestListener != null) {
                            requestListener.requestError(e.getMessage());
                        }
                    }
                });
    }

}
