/*
 * Registers a phone account and, on success, signs the user in through the inherited loginAccess.
 * The static sendRegisitCode requests the SMS code and needs no instance. An instance is built
 * with phone, password, SMS code and super password, and login() posts them in one register
 * request. A missing response or empty token counts as failure.
 */
package com.taltanix.lib.login.regisit;

import android.text.TextUtils;

import com.taltanix.lib.bean.LoginRes;
import com.taltanix.lib.bean.RegisterBean;
import com.taltanix.lib.bean.SendVerCode;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.BaseLogin;
import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

import java.lang.reflect.Method;

/**
 * 手机登录注册
 */
public class RegisitHandler extends BaseLogin {

    /**
     * Independent of any instance, so it can be called before the registration fields are known.
     */
    public static void sendRegisitCode(String phone, final RequestListener requestListener) {
        SendVerCode sendVerCode = new SendVerCode();
        sendVerCode.setPhone(phone);
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .sendVer(sendVerCode)
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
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
     * Set once in the constructor and read only by login(), so a new instance is needed for
     * different input.
     */
    private String phone;
    private String psw;
    private String code;
    private String supPsw;

    public RegisitHandler(String phone, String psw, String code, String supPsw, LoginResultLisenter loginResultLisenter) {
        super(loginResultLisenter);
        this.phone = phone;
        this.psw = psw;
        this.code = code;
        this.supPsw = supPsw;
    }


    @Override
    public void login() {
        RegisterBean registerBean = new RegisterBean();
        registerBean.setPhone(phone);
        registerBean.setSms(code);
        registerBean.setPassword(psw);
        registerBean.setSuperPassword(supPsw);
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .register(registerBean)
                .compose(RxUtils.<LoginRes>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<LoginRes>() {
                    @Override
                    public void onSuccess(LoginRes loginRes) {
                        // Turns a reply with no token into a failure by calling this subscriber's
                        // own onError with code -1. For example, a null LoginRes reaches
                        // loginFailed with the message "注册失败".
                        if (loginRes == null || TextUtils.isEmpty(loginRes.getRequestToken())) {
                            onError(new Throwable("注册失败"), -1);
                            return;
                        }
                        // Uses the phone-number label, with frozen set to false and an empty
                        // phone, whatever the response contains.
                        loginAccess(loginRes.getRequestToken(),loginRes.getType(), "手机号", false, "");
                        //渠道统计
                        if(loginRes.getType() == 2){
                            // Same reflective plugin call as WeChat sign-in, but with 1 as the
                            // first argument. Any reflection failure is printed and ignored.
                            try {
                                Class taltanixSdkPlugin =  Class.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");
                                Method getInstance = taltanixSdkPlugin.getMethod("getInstance");
                                Object instance = getInstance.invoke(null);
                                Method onRegister = taltanixSdkPlugin.getMethod("onRegister",int.class,boolean.class);
                                onRegister.invoke(instance, 1, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        // The listener is read through the getter; with no listener, errors are
                        // silently dropped.
                        if (getLoginResultListener() != null) {
                            getLoginResultListener().loginFailed(e);
                        }
                    }

                });
    }

    @Override
    public void loginCancel() {

    }


}
