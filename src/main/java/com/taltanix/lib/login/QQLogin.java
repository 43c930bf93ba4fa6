/*
 * Runs a QQ login through the Tencent SDK, with this object as the SDK's IUiListener. login opens
 * the QQ authorization screen. onComplete is called first with the token response, which starts a
 * user-info request whose response also comes back to onComplete. handlerLogin then ends the QQ
 * session and either exchanges the profile with the server, through requestQQLoginInfo and
 * loginAccess, or hands it to a QQInfoListener, depending on which constructor built the object.
 * loginResult must receive the Activity's result for the SDK to deliver these callbacks.
 */
package com.taltanix.lib.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.LoginRes;
import com.taltanix.lib.bean.QQLoginReq;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.visitor.QQInfoListener;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class QQLogin extends BaseLogin implements IUiListener {
    /**
     * Needed by login and loginCancel; the one-argument constructor leaves it null, so both return
     * at once.
     */
    private Activity activity;
    //仅请求qq信息
    private QQInfoListener qqInfoListener;

    public QQLogin(LoginResultLisenter loginResultLisenter) {
        super(loginResultLisenter);

    }

    public QQLogin(LoginResultLisenter loginResultLisenter, Activity activity) {
        super(loginResultLisenter);
        this.activity = activity;
    }
    /**
     * Uses the no-argument super constructor and leaves the result listener null, which selects
     * the profile-only path in handlerLogin and loginCancel.
     */
    public QQLogin(QQInfoListener qqInfoListener, Activity activity) {
        this.qqInfoListener = qqInfoListener;
        this.activity = activity;
    }

    @Override
    public void login() {
        if (activity == null) {
            return;
        }
        // With a session that is still valid, no login starts and no callback is made.
        if (!ThirdPartyManager.getInstance().getQQApi().isSessionValid()) {
            if (loginResultLisenter != null) {
                loginResultLisenter.loginLoading("QQ登录中");
            }
            ThirdPartyManager.getInstance().getQQApi().login(activity, "all", this);
        }
    }

    @Override
    public void loginCancel() {
        if(activity == null) {
            return;
        }
        ThirdPartyManager.getInstance().getQQApi().logout(activity);
        // Both modes log out first; a result listener hears a cancel, otherwise the info listener
        // hears an error.
        if(loginResultLisenter != null) {
            loginResultLisenter.loginCancel();
        } else if (qqInfoListener != null) {
            qqInfoListener.getInfoError();
        }
    }
    public void requestQQLoginInfo(String headImg, String nickName, String openId) {
       requestQQLoginInfo(headImg, nickName, openId, false);
    }
    public void requestQQLoginInfo(String headImg, String nickName, String openId, boolean isPassingVstoken) {
        QQLoginReq req = new QQLoginReq();
        // The shorter overload passes false, which blanks the visitor token; true leaves the
        // request's visitor token untouched.
        if(!isPassingVstoken) {
            req.setVisitorToken("");
        }
        req.setHeadImg(headImg);
        req.setNickName(nickName);
        req.setOpenId(openId);
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL).qqLogin(req)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<LoginRes>() {
                    @Override
                    public void onSuccess(LoginRes loginRes) {
                        // isFrozen becomes needVerify, so a frozen account must pass password
                        // verification with the returned phone.
                        loginAccess(loginRes.getRequestToken(), loginRes.getType(), "QQ", loginRes.getIsFrozen(), loginRes.getUserPhone());

                        // Type 2 means a new account; the plugin's onRegister is called with 3 and
                        // true no matter how the token exchange later ends.
                        if (loginRes.getType() == 2) {
                            try {
                                Class<?> clazz = Class.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");   //通过反射拿到控制类
                                Object obj = clazz.getMethod("getInstance").invoke(null);   //获取实例
                                Method method = clazz.getMethod("onRegister", int.class, boolean.class);
                                method.invoke(obj, 3, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if (loginResultLisenter != null) {
                            loginResultLisenter.loginFailed(e);
                        }
                    }
                });
    }

    @Override
    public void onComplete(Object o) {
        if (o == null) {
            return;
        }
        // Any exception here, including a response that is not a JSONObject, is swallowed with no
        // callback.
        try {
            JSONObject jsonObject = (JSONObject) o;

            int ret = -1;
            if (jsonObject.has("ret")) {
                ret = jsonObject.getInt("ret");
            }

            if (ret == 0) {
                // The two responses are told apart by key: openid marks the authorization result,
                // nickname the user profile.
                if (jsonObject.has("openid")) {
                    String openid = jsonObject.getString("openid");
                    String access_token = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");

                    // Openid and token go onto the Tencent instance first, since the QQToken built
                    // next is taken from it.
                    ThirdPartyManager.getInstance().getQQApi().setOpenId(openid);
                    ThirdPartyManager.getInstance().getQQApi().setAccessToken(access_token, expires_in);
                    QQToken qqToken = ThirdPartyManager.getInstance().getQQApi().getQQToken();
                    UserInfo userInfo = new UserInfo(Core.getInstance().getApplication(), qqToken);
                    userInfo.getUserInfo(this);
                } else if (jsonObject.has("nickname")) { //用户信息
                    String nickName = jsonObject.getString("nickname");
                    String headimgurl = jsonObject.getString("figureurl_qq_2");
                    // The profile is used only if nickname, figureurl_qq_2 and the stored openid
                    // are all non-empty; otherwise nothing happens.
                    if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(headimgurl) && !TextUtils.isEmpty(ThirdPartyManager.getInstance().getQQApi().getOpenId())) {
                        handlerLogin(headimgurl, nickName, ThirdPartyManager.getInstance().getQQApi().getOpenId());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void handlerLogin(String headImg, String nickName, String openId) {
        // The QQ session ends once the profile is in hand, so isSessionValid does not block a
        // later login call.
        if (ThirdPartyManager.getInstance().getQQApi().isSessionValid()) {
            ThirdPartyManager.getInstance().getQQApi().logout(Core.getInstance().getApplication());
            ThirdPartyManager.getInstance().getQQApi().releaseResource();
        }

        if (loginResultLisenter != null) {
            requestQQLoginInfo(headImg, nickName, openId);
        } else if(qqInfoListener != null) {
            qqInfoListener.getInfoSuccess(headImg, nickName, openId);
        }
    }

    public void loginResult(int requestCode, int resultCode, Intent data) {
        // Missing result data is treated as a cancel.
        if(data == null) {
            loginCancel();
        } else {
            ThirdPartyManager.getInstance().getQQApi();
            // The SDK parses the result and calls back onComplete, onError or onCancel on this
            // object.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onError(UiError uiError) {
        // SDK errors are reported as a cancel, not as a failure.
        loginCancel();
    }

    @Override
    public void onCancel() {
       loginCancel();
    }
}
