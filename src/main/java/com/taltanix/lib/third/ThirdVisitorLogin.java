/*
 * Logs a guest in through a remote call. It shows a loading message on the listener, then requests
 * a token from the thirdVisitorLogin endpoint at the UIC base URL. On success the token goes to
 * the inherited loginAccess; on failure the error is reported to the listener.
 */
package com.taltanix.lib.third;

import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.BaseLogin;
import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

public class ThirdVisitorLogin extends BaseLogin {
    private LoginResultLisenter loginResultLisenter;

    public ThirdVisitorLogin(LoginResultLisenter loginResultLisenter){
        super(loginResultLisenter);

        // Keeps the listener that the base class reports back rather than the constructor
        // argument, so this field and the base class refer to the same object.
        this.loginResultLisenter = getLoginResultListener();
    }
    @Override
    public void login() {
        if (this.loginResultLisenter != null) {
            this.loginResultLisenter.loginLoading("游客登录中...");
        }

        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL).thirdVisitorLogin().compose(RxUtils.defaultSchedulers()).subscribe(
                new HttpResultSubscriber<String>() {

                    @Override
                    public void onSuccess(String token) {
                        // Passes the received token along with fixed arguments; the rest of the
                        // login is completed by the base class.
                        loginAccess(token, 1, "游客", false, "");
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if (loginResultLisenter != null) {
                            loginResultLisenter.loginFailed(e);
                        }
                    }
                }
        );

    }

    @Override
    public void loginCancel() {
        //游客登录不支持取消
    }
}
