/*
 * Logs in with a phone number and password. After checks for empty input and a connected network
 * it posts the credentials, and the returned token goes to loginAccess as a type 1 login without
 * password verification. Each failure reaches the listener, and network errors carry the HTTP
 * code.
 */
package com.taltanix.lib.login;

import android.text.TextUtils;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.LoginThrowable;
import com.taltanix.lib.bean.UserParams;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.NetworkUtil;
import com.taltanix.lib.utils.ToastUtils;

public class PhoneLogin extends BaseLogin {
    private String phoneNum;
    private String password;
    /**
     * Shadows the superclass field; the constructor sets it from getLoginResultListener, so both
     * refer to the same listener.
     */
    private LoginResultLisenter loginResultLisenter;

    public PhoneLogin(String phoneNum, String password, LoginResultLisenter loginResultLisenter) {
        super(loginResultLisenter);
        this.phoneNum = phoneNum;
        this.password = password;
        this.loginResultLisenter = getLoginResultListener();
    }

    @Override
    public void login() {
        // The loading message goes out first, even if the phone or password is empty. In that case
        // a failure follows.
        if (loginResultLisenter != null) {
            loginResultLisenter.loginLoading("手机号登录中...");
        }

        // Empty input fails before any network check.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)) {
            if (NetworkUtil.isConnected(Core.getInstance().getApplication())) {
                UserParams params = new UserParams();
                params.setPhone(phoneNum);
                params.setPassword(password);
                ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL).login(params)
                        .compose(RxUtils.defaultSchedulers())
                        .subscribe(new HttpResultSubscriber<String>() {
                            @Override
                            public void onSuccess(String token) {
                                // Type 1, source 手机号, no verification and an empty phone, so no
                                // password is added to the token request.
                                loginAccess(token, 1, "手机号", false, "");
                            }

                            @Override
                            public void onError(Throwable e, int code) {
                                // Wraps the error and attaches the code, so the listener receives
                                // both.
                                LoginThrowable throwable = new LoginThrowable(e);
                                throwable.setCode(code);
                                if (loginResultLisenter != null) {
                                    loginResultLisenter.loginFailed(throwable);
                                }
                            }
                        });
            } else {
                // When offline, a generic failure is reported and a toast is shown.
                if (loginResultLisenter != null) {
                    loginResultLisenter.loginFailed(new Throwable("error"));
                }
                ToastUtils.show(Core.getInstance().getApplication(), "网络异常");
            }
        } else if (loginResultLisenter != null) {
            loginResultLisenter.loginFailed(new Throwable("手机号或密码为空"));
        }
    }

    @Override
    public void loginCancel() {

    }

}
