/*
 * Acts as one entry point for account work: it starts QQ, WeChat, phone and visitor logins, passes
 * code sending, registration, password reset and profile updates to handler classes, and runs
 * logout and visitor binding. Each login builds a Login object into the shared login field and
 * calls login() on it. The platform's result comes back later through wxLoginCallBack or
 * qqLoginCallBack. These hand it to that same object only when it has the matching type, then
 * clear the field. A login must therefore be started before its callback arrives, and starting
 * another login before then replaces the pending one. Listeners given to logins and info requests
 * are kept so other code can read them through the getters.
 */
package com.taltanix.lib.manager;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.bean.BindStatus;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.dialog.UploadPhotoListener;
import com.taltanix.lib.login.BindResultLisenter;
import com.taltanix.lib.login.LogOutListener;
import com.taltanix.lib.login.Login;
import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.login.PhoneLogin;
import com.taltanix.lib.login.QQLogin;
import com.taltanix.lib.login.RequestUserReceiveInfoListener;
import com.taltanix.lib.login.WeiXinLogin;
import com.taltanix.lib.login.YouKeLogin;
import com.taltanix.lib.login.info.BindState;
import com.taltanix.lib.login.regisit.ForgetPswHandler;
import com.taltanix.lib.login.regisit.RegisitHandler;
import com.taltanix.lib.login.regisit.RequestListener;
import com.taltanix.lib.login.regisit.SendLoginHandler;
import com.taltanix.lib.login.update.UpdateHandler;
import com.taltanix.lib.login.visitor.InfoListener;
import com.taltanix.lib.login.visitor.QQInfoListener;
import com.taltanix.lib.login.visitor.WXInfoListener;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

public class LoginManager {

    /**
     * Pending login or info request. Every login and info method sets it, and the matching
     * callback clears it, so it holds at most one request at a time.
     */
    private Login login;
    /**
     * Listener of the latest call to one of the four login methods. The info requests and the bind
     * flows leave it unchanged.
     */
    private LoginResultLisenter loginResultLisenter;
    /**
     * Listener of the latest WeChat openid or QQ info request, returned by getInfoListener.
     */
    private InfoListener infoListener;

    private LoginManager() {
    }

    /**
     * Holder idiom: the instance is created when LoginManagerHolder is first loaded, which happens
     * on the first call. Java class initialization makes that creation run once, even across
     * threads.
     */
    public final static LoginManager getInstance() {
        return LoginManagerHolder.loginManager;
    }

    /**
     * QQLogin gets the activity. The result arrives later through qqLoginCallBack, which takes the
     * requestCode, resultCode and Intent of an activity result.
     */
    public final void qqLogin(Activity activity, LoginResultLisenter loginLisenter) {
        this.loginResultLisenter = loginLisenter;
        login = new QQLogin(loginLisenter, activity);
        login.login();
    }

    /**
     * Completion comes through wxLoginCallBack with a code string. Until then login must still
     * hold this WeiXinLogin, or the code is dropped.
     */
    public final void wxLogin(LoginResultLisenter loginLisenter) {
        this.loginResultLisenter = loginLisenter;
        login = new WeiXinLogin(loginLisenter);
        login.login();
    }

    /**
     * Phone and visitor logins are also stored in login. Both callback methods skip them because
     * of their instanceof checks, and only clear the field.
     */
    public final void phoneLogin(String phoneNum, String psw, LoginResultLisenter loginLisenter) {
        this.loginResultLisenter = loginLisenter;
        login = new PhoneLogin(phoneNum, psw, loginLisenter);
        login.login();
    }

    public final void visitorLogin(LoginResultLisenter loginLisenter) {
        this.loginResultLisenter = loginLisenter;
        login = new YouKeLogin(loginLisenter);
        login.login();
    }

    /**
     * The registration code uses a static method, while the other code-sending calls build a fresh
     * handler per request. None of these touch the shared fields.
     */
    public final void sendRegisitCode(String phoneNum, RequestListener listener) {
        RegisitHandler.sendRegisitCode(phoneNum, listener);
    }

    public final void sendForgetPswCode(String phoneNum, RequestListener listener) {
        new ForgetPswHandler().sendForgetPswCode(phoneNum, listener);
    }

    public final void sendLoginCode(String phoneNum, RequestListener listener) {
        new SendLoginHandler().sendLoginCode(phoneNum, listener);
    }

    /**
     * Registration is driven like a login, with a listener and login(), but the handler is not
     * stored in the login field.
     */
    public final void regisit(String phoneNum, String psw, String code, String supPsw, LoginResultLisenter lisenter) {
        new RegisitHandler(phoneNum, psw, code, supPsw, lisenter).login();
    }

    public final void setNewPsw(String phoneNum, String psw, String code, RequestListener listener) {
        new ForgetPswHandler().findPsw(phoneNum, code, psw, listener);
    }

    public final void updateNickName(String nickName, RequestListener listener) {
        new UpdateHandler().updateNickName(nickName, listener);
    }

    public final void updateAvatar(Activity activity, UploadPhotoListener listener) {
        new UpdateHandler().updateAvatar(activity, listener);
    }

    public final void getUserReceiveInfo(RequestUserReceiveInfoListener listener) {
        new UpdateHandler().getUserReceiveInfo(listener);
    }

    public final void updateUserReceiveInfo(String address, String name, String phone, RequestListener listener) {
        new UpdateHandler().updateUserReceiveInfo(address, name, phone, listener);
    }

    /**
     * Reuses the WeChat login flow only to get an openid. The WXInfoListener goes both to
     * WeiXinLogin and to infoListener, and login is replaced, so the next wxLoginCallBack is
     * routed to this request.
     */
    public final void getWeiXinOpenId(WXInfoListener wxInfoListener) {
        infoListener = wxInfoListener;
        login = new WeiXinLogin(wxInfoListener);
        login.login();
    }

    /**
     * Same pattern as getWeiXinOpenId for QQ: this request becomes the pending login, and
     * qqLoginCallBack routes to it.
     */
    public final void getQQInfo(Activity activity, QQInfoListener qqInfoLisenter) {
        infoListener = qqInfoLisenter;
        login = new QQLogin(qqInfoLisenter, activity);
        login.login();
    }

    public final void queryWxBindState(String openId, BindState.BindStateListener bindStateListener) {
        BindState.getWXBindState(openId, bindStateListener);
    }

    public final void queryQQBindState(String openId, BindState.BindStateListener bindStateListener) {
        BindState.getQQBindState(openId, bindStateListener);
    }

    /**
     * Local account state is cleared on every path: directly when AccountManager reports no login,
     * and after the server call whether it succeeds or fails. A network error therefore still logs
     * the user out locally, and the listener only learns which case happened.
     */
    public final void logOut(final LogOutListener logOutListener) {
        // When not logged in, no request is sent and success is reported at once. This path calls
        // the listener without a null check, so the listener must not be null here.
        if (!AccountManager.isLogin()) {
            AccountManager.getInstance().logOut();
            logOutListener.logOutSuccess();
            return;
        }

        // Request built against the account base URL and run on RxUtils' default schedulers.
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL).logOut()
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String response) {
                        AccountManager.getInstance().logOut();
                        if (logOutListener != null) {
                            logOutListener.logOutSuccess();
                        }

                    }

                    @Override
                    public void onError(Throwable e, int errorCode) {
                        AccountManager.getInstance().logOut();
                        if (logOutListener != null) {
                            logOutListener.logOutError();
                        }
                    }
                });
    }

    public final InfoListener getInfoListener() {
        return infoListener;
    }

    /**
     * Binds the visitor account to WeChat in three steps. It gets the openid, asks the server
     * whether that openid is already bound, then either returns the existing binding or binds it
     * through the three-argument visitorBindWx with isBind true. Both outcomes reach loginSuccess
     * as a JSON string: a BindStatus with the openid filled in, or the serialized User.
     */
    public final void visitorBindWx(final BindResultLisenter bindResultLisenter) {
        getWeiXinOpenId(new WXInfoListener() {
            @Override
            public void getInfoSuccess(final String openId) {
                queryWxBindState(openId, new BindState.BindStateListener() {
                    @Override
                    public void onScuess(BindStatus bindStatus) {
                        // Status 1 takes the already-bound branch. Every other value goes to
                        // binding, including unknown codes.
                        if (bindStatus.getStatus() == 1) {
                            bindStatus.setOpenId(openId);
                            if (bindResultLisenter != null) {
                                bindResultLisenter.loginSuccess(JSON.toJSONString(bindStatus));
                            }
                        } else {
                            //没绑定 再绑定
                            visitorBindWx(openId, new LoginResultLisenter() {
                                // Adapter from LoginResultLisenter to BindResultLisenter. These
                                // forwarding calls have no null checks, so this branch needs a
                                // non-null bindResultLisenter.
                                @Override
                                public void loginLoading(String msg) {
                                    bindResultLisenter.loginLoading(msg);
                                }

                                @Override
                                public void loginSuccess(User user) {
                                    bindResultLisenter.loginSuccess(JSON.toJSONString(user));
                                }

                                @Override
                                public void loginFailed(Throwable error) {
                                    bindResultLisenter.loginFailed(error);
                                }

                                @Override
                                public void loginCancel() {
                                    bindResultLisenter.loginCancel();
                                }
                            }, true);
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        if (bindResultLisenter != null) {
                            bindResultLisenter.loginFailed(new Throwable(errMsg));
                        }

                    }
                });
            }

            @Override
            public void getInfoError() {
                if (bindResultLisenter != null) {
                    bindResultLisenter.loginFailed(new Throwable("获取微信openid失败"));
                }
            }

            @Override
            public void getInfoLoading() {
                if (bindResultLisenter != null) {
                    bindResultLisenter.loginLoading("获取微信信息中");
                }
            }
        });
    }

    /**
     * Same flow as visitorBindWx, but QQ info also provides avatar and nickname. These are copied
     * into the already-bound BindStatus or passed to the bind request.
     */
    public final void visitorBindQQ(Activity activity, final BindResultLisenter bindResultLisenter) {
        getQQInfo(activity, new QQInfoListener() {
            @Override
            public void getInfoSuccess(final String headImg, final String nickName, final String openId) {
                queryQQBindState(openId, new BindState.BindStateListener() {
                    @Override
                    public void onScuess(BindStatus bindStatus) {
                        // Status 1 means already bound. Openid, avatar and nickname are set on the
                        // response before it is serialized.
                        if (bindStatus.getStatus() == 1) {
                            bindStatus.setOpenId(openId);
                            bindStatus.setHeadImg(headImg);
                            bindStatus.setNickName(nickName);
                            if (bindResultLisenter != null) {
                                bindResultLisenter.loginSuccess(JSON.toJSONString(bindStatus));
                            }
                        } else {
                            //没有绑定 去绑定
                            visitorBindQQ(headImg, nickName, openId, new LoginResultLisenter() {
                                @Override
                                public void loginLoading(String msg) {
                                    bindResultLisenter.loginLoading(msg);
                                }

                                @Override
                                public void loginSuccess(User user) {
                                    bindResultLisenter.loginSuccess(JSON.toJSONString(user));
                                }

                                @Override
                                public void loginFailed(Throwable error) {
                                    bindResultLisenter.loginFailed(error);
                                }

                                @Override
                                public void loginCancel() {
                                    bindResultLisenter.loginCancel();
                                }
                            }, true);
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        if (bindResultLisenter != null) {
                            bindResultLisenter.loginFailed(new Throwable(errMsg));
                        }
                    }
                });
            }

            @Override
            public void getInfoError() {
                if (bindResultLisenter != null) {
                    bindResultLisenter.loginFailed(new Throwable("获取QQ信息失败"));
                }
            }

            @Override
            public void getInfoLoading() {

            }
        });
    }

    /**
     * Binds or logs in with an openid already in hand. isBind is passed unchanged to
     * WeiXinLogin.wxLogin, and the visitor flow above passes true.
     */
    public final void visitorBindWx(String openid, LoginResultLisenter lisenter, boolean isBind) {
        new WeiXinLogin(lisenter).wxLogin(openid, isBind);
    }

    /**
     * QQ counterpart of the method above. The profile fields and openid go straight to
     * QQLogin.requestQQLoginInfo without opening QQ.
     */
    public final void visitorBindQQ(String headImg, String nickName, String openId, LoginResultLisenter lisenter, boolean isBind) {
        new QQLogin(lisenter).requestQQLoginInfo(headImg, nickName, openId, isBind);
    }

    public LoginResultLisenter getLoginResultLisenter() {
        return loginResultLisenter;
    }

    /**
     * Routes the WeChat code to the pending WeiXinLogin, and drops it if any other type is
     * pending. The field is cleared either way, so a second callback for the same request does
     * nothing.
     */
    public final void wxLoginCallBack(String code) {
        if (login != null && login instanceof WeiXinLogin) {
            ((WeiXinLogin) login).loginResult(code);
        }
        login = null;
    }

    /**
     * Activity-result counterpart of wxLoginCallBack. The data reaches only a pending QQLogin, and
     * login is cleared afterwards.
     */
    public final void qqLoginCallBack(int requestCode, int resultCode, Intent data) {
        if (login != null && login instanceof QQLogin) {
            ((QQLogin) login).loginResult(requestCode, resultCode, data);
        }
        login = null;
    }

    /**
     * Holds the singleton returned by getInstance, created lazily.
     */
    private static final class LoginManagerHolder {
        private final static LoginManager loginManager = new LoginManager();
    }

    /**
     * Asks YouKeLogin whether visitor login is available. The answer goes to the listener.
     */
    public final void canVisitorLogin(YouKeLogin.VisitorSupportListener visitorSupportListener) {
        YouKeLogin.canYouKeLogin(visitorSupportListener);
    }
    /**
     * Uploads an avatar from a local file path instead of choosing one through an activity.
     */
    public final void updateLocalAvatar(String avatarPath, UploadPhotoListener listener) {
        new UpdateHandler().updateLocalAvatar(avatarPath, listener);
    }

}
