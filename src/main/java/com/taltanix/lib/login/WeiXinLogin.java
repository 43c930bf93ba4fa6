/*
 * Drives WeChat sign-in in one of two modes, chosen by which constructor was used. In both modes,
 * login() checks that WeChat is installed and sends an authorization request through the shared
 * ThirdPartyManager API. The outcome comes back into loginResult as a marker string or an
 * authorization code. With a result listener, the code is exchanged with the server by wxLogin,
 * which finishes through the inherited loginAccess. With a WXInfoListener, the raw code is handed
 * straight to that listener.
 */
package com.taltanix.lib.login;

import android.text.TextUtils;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.LoginRes;
import com.taltanix.lib.bean.WxLogin;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.visitor.WXInfoListener;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Method;

/**
 * 微信登录 <br/>
 * 存在两种情况: 1.保留SDK 本身进行微信登录 2.只使用第三方仅获取code -> 登录
 */
public class WeiXinLogin extends BaseLogin {

    /**
     * Receives only the bare authorization code or an error signal; it is set only by the second
     * constructor.
     */
    private WXInfoListener wxInfoListener;

    public WeiXinLogin(LoginResultLisenter loginResultLisenter) {
        super(loginResultLisenter);

    }

    /**
     * Does not call the listener-taking super constructor, so callbacks go to the info listener
     * unless the base class supplies a result listener of its own.
     */
    public WeiXinLogin(WXInfoListener wxInfoListener) {
        this.wxInfoListener = wxInfoListener;

    }

    @Override
    public void login() {
        // Fails right away when WeChat is missing, so no request is sent. The else-if means the
        // info listener is told only when no result listener is present.
        if (!ThirdPartyManager.getInstance().getWeiXinApi().isWXAppInstalled()) {
            if (loginResultLisenter != null) {
                loginResultLisenter.loginFailed(new Throwable("手机未安装微信"));
            } else if (wxInfoListener != null) {
                wxInfoListener.getInfoError();
            }
            return;
        }
        if (loginResultLisenter != null) {
            loginResultLisenter.loginLoading("微信登录中");
        }
        // Asks for the snsapi_userinfo scope; the state value is sent unchanged on every request.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "1234";
        ThirdPartyManager.getInstance().getWeiXinApi().sendReq(req);
    }

    @Override
    public void loginCancel() {
        if (loginResultLisenter != null) {
            loginResultLisenter.loginCancel();
        } else if (wxInfoListener != null) {
            wxInfoListener.getInfoError();
        }
    }

    /**
     * Entry point for the WeChat callback result. Two fixed strings mark cancel and failure, and
     * any other value, including null (TextUtils.equals is null-safe), is treated as an
     * authorization code.
     */
    public void loginResult(String collBack) {
        if (TextUtils.equals("CANCEL_LOGIN", collBack)) {
            //登录取消
            loginCancel();
        } else if (TextUtils.equals("FAIL_LOGIN", collBack)) {
            //登录失败
            if (loginResultLisenter != null)
                loginResultLisenter.loginFailed(new Throwable("登录失败"));
            else if (wxInfoListener != null)
                wxInfoListener.getInfoError();
        } else {
            handleLogin(collBack);
        }
    }

    /**
     * Exchanges the code with the server in result-listener mode, or passes it on untouched in
     * info-listener mode; with neither listener the code is dropped.
     */
    private void handleLogin(String code) {
        if (loginResultLisenter != null) {
            wxLogin(code);
        } else {
            if (wxInfoListener != null) {
                wxInfoListener.getInfoSuccess(code);
            }
        }
    }


    /**
     * Delegates with visitorToken false, so the visitor token in the request is cleared.
     */
    public void wxLogin(String code) {
        wxLogin(code, false);
    }

    /**
     * 微信登录获取 token
     *
     * @param code         需要登录中code
     * @param visitorToken 为 false 时清空游客token
     */
    public void wxLogin(String code, boolean visitorToken) {
        // When visitorToken is true the visitor token is never set here, so the request carries
        // whatever WxLogin holds by default.
        WxLogin wxLogBean = new WxLogin();
        if (!visitorToken) {
            wxLogBean.setVisitorToken("");
        }
        wxLogBean.setCode(code);
        wxLogBean.setAppId(Core.getInstance().getWXAppId());
        ServiceFactory.getInstance()
                .createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .wxlogin(wxLogBean)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<LoginRes>() {

                    @Override
                    public void onSuccess(LoginRes loginRes) {
                        // Hands the token, type, frozen flag and phone to the inherited
                        // loginAccess, which completes the sign-in.
                        loginAccess(loginRes.getRequestToken(),loginRes.getType(), "微信", loginRes.getIsFrozen(), loginRes.getUserPhone());
                        //渠道统计
                        if(loginRes.getType() == 2){
                            // Calls the plugin's onRegister(2, true) by reflection only when the
                            // response type is 2. If the plugin class or method is absent, the
                            // exception is caught and printed and sign-in still succeeds.
                            try {
                                Class taltanixSdkPlugin =  Class.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");
                                Method getInstance = taltanixSdkPlugin.getMethod("getInstance");
                                Object instance = getInstance.invoke(null);
                                Method onRegister = taltanixSdkPlugin.getMethod("onRegister",int.class,boolean.class);
                                onRegister.invoke(instance, 2, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, int responseCode) {
                        // Reads the listener through the getter at callback time; an info-listener
                        // instance gets no notice of server errors here.
                        if(getLoginResultListener() != null) {
                            getLoginResultListener().loginFailed(e);
                        }
                    }

                });
    }
}
