/*
 * Signs in as a visitor through one server request and can ask the server whether visitor sign-in
 * is offered. login() shows a loading message, posts parameters with an empty visitor token, and
 * on success calls the inherited loginAccess with the visitor label, frozen set to false and an
 * empty phone. Failures go to the listener captured at construction. canYouKeLogin is static and
 * needs no instance.
 */
package com.taltanix.lib.login;

import com.taltanix.lib.bean.YouKeLoginParams;
import com.taltanix.lib.bean.YouKeLoginRes;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.JsonUtils;

public class YouKeLogin extends BaseLogin {

    /**
     * Holds the value getLoginResultListener() returned in the constructor, so it does not follow
     * any later change to the base class listener.
     */
    private LoginResultLisenter loginResultLisenter;

    public YouKeLogin(LoginResultLisenter loginResultLisenter) {
        super(loginResultLisenter);
        this.loginResultLisenter = getLoginResultListener();
    }

    @Override
    public void login() {
        if(loginResultLisenter != null) {
            loginResultLisenter.loginLoading("游客登录中...");
        }
        YouKeLoginParams params = new YouKeLoginParams();
        // Always sends an empty visitor token, unlike WeiXinLogin, which can leave it unset.
        params.setVisitorToken("");
        ServiceFactory.getInstance()
                .createService(JDDApiService.class,Constants.BASIC_UIC_URL)
                .newYoukeLogin(params)
                .compose(RxUtils.<YouKeLoginRes>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<YouKeLoginRes>() {
                    @Override
                    public void onSuccess(YouKeLoginRes loginRes) {
                        loginAccess(loginRes.getRequestToken(),loginRes.getType(),"游客",false,"");
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        if(loginResultLisenter != null) {
                            loginResultLisenter.loginFailed(e);
                        }
                    }

                });
    }

    @Override
    public void loginCancel() {

    }

    /**
     * Callback for canYouKeLogin. Both methods receive text: the parsed message on success and the
     * exception message (possibly null) on failure.
     */
    public interface VisitorSupportListener{
        void success(String msg);
        void failed(String msg);
    }


    /**
     * Static check that runs on the default schedulers. The raw response string goes through
     * JsonUtils.jsonMsg before it reaches success, and a null listener silently ignores the
     * result.
     */
    public static void canYouKeLogin(final VisitorSupportListener visitorSupportListener){
        ServiceFactory.getInstance().createService(JDDApiService.class,Constants.BASIC_UIC_URL)
                .canYouKeLogin()
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (visitorSupportListener != null) {
                            visitorSupportListener.success(JsonUtils.jsonMsg(s));
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        if (visitorSupportListener != null) {
                            visitorSupportListener.failed(e.getMessage());
                        }
                    }


                });
    }
}
