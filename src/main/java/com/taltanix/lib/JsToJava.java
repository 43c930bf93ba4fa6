/*
 * Bridges a Cocos2d-x JavaScript game layer to the Android SDK managers. Each public static method
 * either answers at once with a string or number, or moves to the UI thread with runOnUiThread,
 * starts an SDK or manager call there, and reports the outcome later. Those later outcomes go back
 * through onSuccess or onFailed, which pair one of the RES_ codes with a message and run a
 * cc.Proxy script call on the GL thread through evalString. The Cocos2d-x activity, the
 * runOnGLThread method and the evalString method are found by reflection once and kept in static
 * fields that later calls reuse. The frozen-account flow needs a set order: thirdSdkAccountLogin
 * stores a password listener and signals onIsFrozen, and only after that does frozenVerify have a
 * listener to forward to.
 */
package com.taltanix.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.bean.UpdateInfo;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.dialog.UploadPhotoListener;
import com.taltanix.lib.login.BindResultLisenter;
import com.taltanix.lib.login.LogOutListener;
import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.login.LoginVerifyPasswordListener;
import com.taltanix.lib.login.RequestUserReceiveInfoListener;
import com.taltanix.lib.login.YouKeLogin;
import com.taltanix.lib.login.regisit.RequestListener;
import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.manager.DeviceInfoManager;
import com.taltanix.lib.manager.JPushManager;
import com.taltanix.lib.manager.LoginManager;
import com.taltanix.lib.manager.QiYuManager;
import com.taltanix.lib.manager.ShareManager;
import com.taltanix.lib.manager.UpdateManager;
import com.taltanix.lib.manager.YouMengSdkManager;
import com.taltanix.lib.pay.PayResultListener;
import com.taltanix.lib.plugin.PuginConstans;
import com.taltanix.lib.plugin.TaltanixSdkPlugin;
import com.taltanix.lib.share.ShareListener;
import com.taltanix.lib.utils.AndroidUtils;
import com.taltanix.lib.utils.JsonUtils;
import com.taltanix.lib.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The class holds only static members and static state, so every caller shares the cached
 * reflection handles, the activity, the pending password listener and the hotfix progress dialog.
 */
@SuppressWarnings("ALL")
public class JsToJava {

    /**
     * Result codes sent as the first argument to cc.Proxy.onSuccess and cc.Proxy.onFailed, so
     * script can tell which request a reply belongs to. Each asynchronous entry point below
     * reports under its own code, and the values have to match whatever the script side compares
     * them with.
     */
    public static final int RES_SEND_REGISIT_CODE = 1;
    public static final int RES_REGISIT = 2;
    public static final int RES_VISITOR_LOGIN = 3;
    public static final int RES_QQ_LOGIN = 4;
    public static final int RES_WEI_XIN_LOGIN = 5;
    public static final int RES_PHONE_LOGIN = 6;
    public static final int RES_GET_USER_RECEIVE_INFO = 7;
    public static final int RES_MODIFY_USER_RECEIVE_INFO = 8;
    public static final int RES_MODIFY_PASSWORD = 9;
    public static final int RES_SEND_MODIFY_PASSWORD_CODE = 10;
    public static final int RES_UPDATE_NICKNAME = 11;
    public static final int RES_UPDATE_AVATAR = 12;
    public static final int RES_LOG_OUT = 13;
    public static final int RES_PAY = 14;
    public static final int RES_WX_BIND = 15;
    public static final int RES_QQ_BIND = 16;
    public static final int RES_WX_LOGIN_BY_OPEN_ID = 17;
    public static final int RES_QQ_LOGIN_BY_OPEN_ID = 18;
    public static final int RES_CAN_VISITOR_LOGIN = 19;
    public static final int RES_UPLOAD_LOCAL_AVATAR = 20;
    public static final int RES_AUTO_LOGIN = 21;
    public static final int RES_THIRD_SDK_ACCOUNT_BIND = 22;
    public static final int RES_THIRD_SDK_ACCOUNT_LOGIN = 23;
    public static final int RES_GET_UPDATE_INFO = 24;
    public static final int RES_SHARE = 25;
    /**
     * Handle to the bridge's static evalString(String), looked up on first use in runJsMethod and
     * reused after that.
     */
    private static Method evalString;
    /**
     * Handle to runOnGLThread(Runnable) on the activity class, filled lazily by runGLThreadMethod.
     */
    private static Method runGLThreadMethod;
    /**
     * Activity returned by Cocos2dxHelper.getActivity(), cached after the first successful lookup.
     * Several runnables read this field directly and rely on getMainActivity having filled it
     * before they were posted.
     */
    private static Activity cocos2dxActivity;
    /**
     * Listener the SDK hands over when a third-party login needs a password check;
     * thirdSdkAccountLogin sets it and frozenVerify uses it. It is never cleared, so a later
     * frozenVerify reaches the last listener stored.
     */
    private static LoginVerifyPasswordListener.VerifyPasswordListener verifyPasswordListener;
    /**
     * The hotfix progress dialog while one is on screen, null otherwise; hotfixProgress creates
     * it, and a value above 100 clears it.
     */
    private static ProgressDialog updateProgressDialog;
    /**
     * Delay in milliseconds between automatic steps of the hotfix bar. hotfixProgress sets it to
     * 100 or 200 on the UI thread, and the ticker thread reads it on each pass.
     */
    private static int updateProgressSleep = 100;

    /**
     * Resolves the game activity through reflection on Cocos2dxHelper the first time and caches
     * it. Any reflection failure is printed and swallowed, so the method returns null until a
     * lookup succeeds, and callers that chain runOnUiThread on the result need that lookup to have
     * worked.
     */
    public static Activity getMainActivity() {
        try {
            // The lookup only runs while the cache is empty; once the field is set, the same
            // activity is returned for the life of the process.
            if (cocos2dxActivity == null) {
                Class<?> mCls = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
                Method getActivity = mCls.getMethod("getActivity");
                cocos2dxActivity = (Activity) getActivity.invoke(null);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return cocos2dxActivity;
    }

    /**
     * Runs the runnable on the Cocos2d-x GL thread by calling runOnGLThread on the cached activity
     * through reflection. The Method is looked up once on the activity class and cached. If the
     * class or method is missing, or the call throws, the error is printed and the runnable never
     * runs.
     */
    public static void runGLThreadMethod(Runnable runnable) {
        try {
            if (runGLThreadMethod == null) {
                Class<?> mCls = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                runGLThreadMethod = mCls.getMethod("runOnGLThread", Runnable.class);
            }
            // getMainActivity supplies the receiver, so the activity lookup has to succeed for the
            // invoke to reach a real object.
            runGLThreadMethod.invoke(getMainActivity(), runnable);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Executes a script string through the bridge's static evalString, passing null as the
     * receiver because the method is static. Each caller in this class wraps it in
     * runGLThreadMethod so the script runs on the GL thread. Any reflection failure is printed and
     * the script is dropped.
     */
    public static void runJsMethod(String js) {
        try {
            if (evalString == null) {
                Class<?> mCls = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
                evalString = mCls.getMethod("evalString", String.class);
            }
            evalString.invoke(null, js);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Answers on the calling thread with no thread hop, as do the other value-returning getters in
     * this class.
     */
    public static String getDeviceId() {
        return DeviceInfoManager.getInstance().getDeviceNum();
    }

    /**
     * Derives the channel from the build flavor. Any flavor that contains "baidu" is folded into
     * plain "baidu", except one that also contains "baiduol". For example, a flavor "baidu91"
     * becomes "baidu", while "baiduol" and flavors without "baidu" come back unchanged.
     */
    public static String getChannelName() {
        String channelName = BuildConfig.FLAVOR;
        if (channelName.contains("baidu") && !channelName.contains("baiduol")) {
            channelName = "baidu";
        }
        return channelName;
    }

    public static String getGameId() {
        return Core.getInstance().getGameId();
    }

    /**
     * Asks LoginManager to send a registration code to the phone number. On success it replies
     * under RES_SEND_REGISIT_CODE with a fixed message wrapped by JsonUtils.jsonMsg; on error it
     * replies with the error text under the same code.
     */
    public static void sendRegisitCode(final String phone) {
        // The manager call is posted to the UI thread. As with the other asynchronous entry
        // points, this method returns before any result exists, and the answer arrives only
        // through onSuccess or onFailed.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().sendRegisitCode(phone,new RequestListener() {
                    @Override
                    public void requestSuccess() {
                        onSuccess(RES_SEND_REGISIT_CODE,JsonUtils.jsonMsg("发送成功"));
                    }

                    @Override
                    public void requestError(String error) {
                        onFailed(RES_SEND_REGISIT_CODE,error);
                    }
                });
            }
        });
    }

    /**
     * Registers with phone, password, code and supPsw exactly as given. On success it sends the
     * new user, serialized with fastjson, under RES_REGISIT. A cancel is reported as a failure
     * with a fixed message, and loading updates are ignored.
     */
    public static void regisit(final String phone,final String psw,final String code,final String supPsw) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().regisit(phone, psw, code, supPsw, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        onSuccess(RES_REGISIT,JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_REGISIT,e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_REGISIT,"登录取消");
                    }

                    @Override
                    public void loginLoading(String msg) {

                    }
                });
            }
        });
    }

    /**
     * Starts guest login through the plugin. On success the user JSON is sent to script first and
     * the push alias is set afterwards; the other plugin and phone logins here set the alias
     * before they reply.
     */
    public static void visitorLogin() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().login(getMainActivity(), PuginConstans.LOGIN_GUEST, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        onSuccess(RES_VISITOR_LOGIN,JSON.toJSONString(user));
                        String userId = user.getUserId();
                        // The push alias is set only when the user id is non-empty, so a user
                        // without an id still gets a success reply but no alias.
                        if (!TextUtils.isEmpty(userId)) {
                            JPushManager.getInstance().setAlias(userId);
                        }
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_VISITOR_LOGIN,e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        // Cancellation goes through onFailed, so script sees a cancel as a failed
                        // RES_VISITOR_LOGIN with a short fixed message.
                        onFailed(RES_VISITOR_LOGIN, " 取消");
                    }

                    @Override
                    public void loginLoading(String msg) {
                    }
                });
            }
        });
    }

    /**
     * Logs in through the plugin with PuginConstans.LOGIN_QQ. It follows the same reply pattern as
     * guest login, except that the alias is set before the user JSON is sent.
     */
    public static void qqLogin() {

        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().login(getMainActivity(), PuginConstans.LOGIN_QQ, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        String userId = user.getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            JPushManager.getInstance().setAlias(userId);
                        }
                        onSuccess(RES_QQ_LOGIN, JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_QQ_LOGIN, e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_QQ_LOGIN, " 取消");
                    }

                    @Override
                    public void loginLoading(String msg) {
                    }
                });
            }
        });

    }

    /**
     * Same flow as qqLogin, but with PuginConstans.LOGIN_WEIXIN and replies under
     * RES_WEI_XIN_LOGIN.
     */
    public static void wxLogin() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TaltanixSdkPlugin.getInstance().login(getMainActivity(), PuginConstans.LOGIN_WEIXIN, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        String userId = user.getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            JPushManager.getInstance().setAlias(userId);
                        }
                        onSuccess(RES_WEI_XIN_LOGIN, JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_WEI_XIN_LOGIN, e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_WEI_XIN_LOGIN, " 取消");
                    }

                    @Override
                    public void loginLoading(String msg) {
                    }
                });
            }
        });
    }

    /**
     * Phone-and-password login goes to LoginManager rather than the plugin. On success the alias
     * is set from a non-empty user id and the user JSON is sent under RES_PHONE_LOGIN.
     */
    public static void phoneLogin(final String phone,final String psw) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().phoneLogin(phone, psw, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        String userId = user.getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            JPushManager.getInstance().setAlias(userId);
                        }
                        onSuccess(RES_PHONE_LOGIN,JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_PHONE_LOGIN,e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_PHONE_LOGIN,"登录取消");
                    }

                    @Override
                    public void loginLoading(String msg) {

                    }
                });
            }
        });
    }

    /**
     * Third-party platform login. Before login starts, a password-verification hook is registered
     * on the plugin. When the SDK asks for a password check, the listener is stored in
     * verifyPasswordListener and script is told through onIsFrozen; script then answers by calling
     * frozenVerify. The login call is chained on the value that onVerifyPassword returns.
     */
    public static void thirdSdkAccountLogin() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().onVerifyPassword(new LoginVerifyPasswordListener() {
                    @Override
                    public void verifyPassword(LoginVerifyPasswordListener.VerifyPasswordListener listener) {
                        // Stored before script is notified, so a frozenVerify sent in reply to
                        // onIsFrozen finds the listener already set.
                        verifyPasswordListener = listener;
                        onIsFrozen();
                    }
                }).login(getMainActivity(), PuginConstans.LOGIN_THIRD_SDK_PLAT, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        String userId = user.getUserId();
                        if (!TextUtils.isEmpty(userId)) {
                            JPushManager.getInstance().setAlias(userId);
                        }
                        onSuccess(RES_THIRD_SDK_ACCOUNT_LOGIN, JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_THIRD_SDK_ACCOUNT_LOGIN, e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_THIRD_SDK_ACCOUNT_LOGIN, " 取消");
                    }

                    @Override
                    public void loginLoading(String msg) {
                    }
                });
            }
        });
    }

    /**
     * Binds the current account to the third-party platform through the plugin and replies with
     * the serialized user under RES_THIRD_SDK_ACCOUNT_BIND. No push alias is set here.
     */
    public static void bindToThirdAccount() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().bindToThirdAccount(getMainActivity(), new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        onSuccess(RES_THIRD_SDK_ACCOUNT_BIND, JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_THIRD_SDK_ACCOUNT_BIND, e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_THIRD_SDK_ACCOUNT_BIND, " 取消");
                    }

                    @Override
                    public void loginLoading(String msg) {
                    }
                });
            }
        });
    }

    /**
     * Fetches the receive info. The manager's JSON string goes to script unchanged, not wrapped by
     * jsonMsg.
     */
    public static void queryUserReceiveInfo() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().getUserReceiveInfo(new RequestUserReceiveInfoListener() {
                    @Override
                    public void requestSuccess(String jsonString) {
                        onSuccess(RES_GET_USER_RECEIVE_INFO,jsonString);
                    }

                    @Override
                    public void requestFailed(String errorMsg) {
                        onFailed(RES_GET_USER_RECEIVE_INFO,errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Sends the three receive fields as given. Success replies with a fixed jsonMsg message rather
     * than echoing the saved values.
     */
    public static void updateUserReceiveInfo(final String receiveAddr,final String receiveName,final String receivePhone) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().updateUserReceiveInfo(receiveAddr, receiveName, receivePhone,new RequestListener() {
                    @Override
                    public void requestSuccess() {
                        onSuccess(RES_MODIFY_USER_RECEIVE_INFO,JsonUtils.jsonMsg("修改成功"));
                    }

                    @Override
                    public void requestError(String error) {
                        onFailed(RES_MODIFY_USER_RECEIVE_INFO,error);
                    }
                });
            }
        });
    }

    /**
     * Sets a new password from the phone, the new password and a verification code;
     * sendUpdatePswCode below requests a code through sendForgetPswCode. Success replies with a
     * fixed jsonMsg message under RES_MODIFY_PASSWORD.
     */
    public static void updatePsw(final String phone,final String npw,final String code) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().setNewPsw(phone, npw, code, new RequestListener() {
                    @Override
                    public void requestSuccess() {
                        onSuccess(RES_MODIFY_PASSWORD,JsonUtils.jsonMsg("修改成功"));
                    }

                    @Override
                    public void requestError(String error) {
                        onFailed(RES_MODIFY_PASSWORD,error);
                    }
                });
            }
        });
    }

    /**
     * Requests the password-change code for the number. Its reply uses
     * RES_SEND_MODIFY_PASSWORD_CODE, which keeps it apart from the registration code reply even
     * though both send the same kind of message.
     */
    public static void sendUpdatePswCode(final String phoneNum) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().sendForgetPswCode(phoneNum,new RequestListener() {
                    @Override
                    public void requestSuccess() {
                        onSuccess(RES_SEND_MODIFY_PASSWORD_CODE,JsonUtils.jsonMsg("发送成功"));
                    }

                    @Override
                    public void requestError(String error) {
                        onFailed(RES_SEND_MODIFY_PASSWORD_CODE,error);
                    }
                });
            }
        });
    }

    /**
     * Updates the nickname through LoginManager. Success sends a fixed jsonMsg message, not the
     * new name.
     */
    public static void updateNickName(final String nickName) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().updateNickName(nickName,new RequestListener() {
                    @Override
                    public void requestSuccess() {
                        onSuccess(RES_UPDATE_NICKNAME,JsonUtils.jsonMsg("修改成功"));
                    }

                    @Override
                    public void requestError(String error) {
                        onFailed(RES_UPDATE_NICKNAME,error);
                    }
                });
            }
        });
    }

    /**
     * Lets LoginManager pick and upload an avatar using the cached activity, and wraps the upload
     * JSON with jsonMsg before sending it. A cancel sends nothing, so script gets neither
     * onSuccess nor onFailed for a cancelled pick.
     */
    public static void updateAvatar() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // cocos2dxActivity is read directly here; the getMainActivity call that posted
                // this runnable filled it.
                LoginManager.getInstance().updateAvatar(cocos2dxActivity, new UploadPhotoListener() {
                    @Override
                    public void uploadSuccess(String json) {
                        onSuccess(RES_UPDATE_AVATAR,JsonUtils.jsonMsg(json));
                    }

                    @Override
                    public void uploadFail(String error) {
                        onFailed(RES_UPDATE_AVATAR,error);
                    }

                    @Override
                    public void uploadCancel() {

                    }
                });
            }
        });
    }

    /**
     * Takes one of two paths. When AccountManager reports no login, only the local account state
     * is cleared and success is sent at once. Otherwise the push token is unbound first, and the
     * server logout runs inside the unbind callback, so the reply waits for both steps.
     */
    public static void logOut() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!AccountManager.isLogin()){
                    AccountManager.getInstance().logOut();
                    onSuccess(RES_LOG_OUT, JsonUtils.jsonMsg("退出登录成功"));
                    return;
                }
                // The unbind listener has a single completion callback, so no separate unbind
                // failure reaches script from here.
                YouMengSdkManager.getInstance().unBindToken(new YouMengSdkManager.UnBindListener() {
                    @Override
                    public void onUnBindComplete() {
                        LoginManager.getInstance().logOut(new LogOutListener() {
                            @Override
                            public void logOutSuccess() {
                                onSuccess(RES_LOG_OUT, JsonUtils.jsonMsg("退出登录成功"));
                            }

                            @Override
                            public void logOutError() {
                                onFailed(RES_LOG_OUT, "退出登录失败");
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Opens the URL in the SDK's H5 activity on the UI thread; nothing is reported back to script.
     */
    public static void openWebUrl(final String url) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdk.startH5Activity(cocos2dxActivity,url);
            }
        });
    }

    /**
     * Hands the payment JSON to the plugin unchanged. On success the order id is wrapped with
     * jsonMsg and sent under RES_PAY; a failure sends the error text.
     */
    public static void openPay(final String jsonString) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().pay(jsonString,new PayResultListener() {
                    @Override
                    public void paySuccess(String orderId) {
                        onSuccess(RES_PAY,JsonUtils.jsonMsg(orderId));
                    }

                    @Override
                    public void payFail(String error) {
                        onFailed(RES_PAY,error);
                    }
                });
            }
        });
    }

    /**
     * Copies to the clipboard on the UI thread with no reply.
     */
    public static void copyText(final String text) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.copyToClipboard(text);
            }
        });
    }

    /**
     * Returns the stored user as a JSON string from AccountManager, straight to the caller.
     */
    public static String getUserInfo() {
        return AccountManager.getInstance().getJsonUser();
    }

    /**
     * Binds the current guest account through visitorBindWx. The bind message goes to script as is
     * under RES_WX_BIND, not wrapped by jsonMsg.
     */
    public static void bindToWX() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().visitorBindWx(new BindResultLisenter() {
                    @Override
                    public void loginSuccess(String msg) {
                        onSuccess(RES_WX_BIND,msg);
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_WX_BIND,e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_WX_BIND,"取消");
                    }

                    @Override
                    public void loginLoading(String msg) {

                    }
                });
            }
        });
    }

    /**
     * Same flow as bindToWX through visitorBindQQ, which also receives the cached activity;
     * replies use RES_QQ_BIND.
     */
    public static void bindToQQ() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().visitorBindQQ(cocos2dxActivity, new BindResultLisenter() {
                    @Override
                    public void loginSuccess(String msg) {
                        onSuccess(RES_QQ_BIND,msg);
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_QQ_BIND,e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_QQ_BIND,"取消");
                    }

                    @Override
                    public void loginLoading(String msg) {

                    }
                });
            }
        });
    }

    /**
     * Logs in with a known open id by calling the open-id overload of visitorBindWx with false as
     * its last argument. It replies with the user JSON under RES_WX_LOGIN_BY_OPEN_ID.
     */
    public static void wxLoginByOpenId(final String openId) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().visitorBindWx(openId, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        onSuccess(RES_WX_LOGIN_BY_OPEN_ID,JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_WX_LOGIN_BY_OPEN_ID,e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_WX_LOGIN_BY_OPEN_ID,"取消");
                    }

                    @Override
                    public void loginLoading(String msg) {

                    }
                },false);
            }
        });
    }

    /**
     * Same flow as wxLoginByOpenId through visitorBindQQ, passing the head image, nickname and
     * open id along with false; replies use RES_QQ_LOGIN_BY_OPEN_ID.
     */
    public static void qqLoginByOpenId(final String headImg,final String nick,final String openId) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().visitorBindQQ(headImg, nick, openId, new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        onSuccess(RES_QQ_LOGIN_BY_OPEN_ID,JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_QQ_LOGIN_BY_OPEN_ID,e.getMessage());
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_QQ_LOGIN_BY_OPEN_ID,"取消");
                    }

                    @Override
                    public void loginLoading(String msg) {

                    }
                },false);
            }
        });
    }

    /**
     * Asks whether guest login is allowed. The manager's JSON passes through unchanged under
     * RES_CAN_VISITOR_LOGIN.
     */
    public static void canVisitorLogin() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().canVisitorLogin(new YouKeLogin.VisitorSupportListener() {
                    @Override
                    public void success(String json) {
                        onSuccess(RES_CAN_VISITOR_LOGIN,json);
                    }

                    @Override
                    public void failed(String error) {
                        onFailed(RES_CAN_VISITOR_LOGIN,error);
                    }
                });
            }
        });
    }

    /**
     * Uploads the image at the given path and wraps the result with jsonMsg. As in updateAvatar, a
     * cancel sends nothing.
     */
    public static void updateLocalAvatar(final String path) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().updateLocalAvatar(path, new UploadPhotoListener() {
                    @Override
                    public void uploadSuccess(String json) {
                        onSuccess(RES_UPLOAD_LOCAL_AVATAR,JsonUtils.jsonMsg(json));
                    }

                    @Override
                    public void uploadFail(String error) {
                        onFailed(RES_UPLOAD_LOCAL_AVATAR,error);
                    }

                    @Override
                    public void uploadCancel() {
                    }
                });
            }
        });
    }
    /**
     * Passes a back-key event to the plugin with the cached activity and leaves what follows to
     * the plugin; no reply is sent.
     */
    public static void exit() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().onKeyBackDown(cocos2dxActivity);
            }
        });
    }

    /**
     * Finishes the activity and then ends the whole process with System.exit(0), so no pending
     * reply or callback runs afterwards.
     */
    public static void updateExit() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getMainActivity() != null) {
                    getMainActivity().finish();
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Opens the customer-service screen through QiYuManager on the UI thread; no reply.
     */
    public static void openCSPage() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QiYuManager.getInstance().openCSActivity();
            }
        });
    }

    /**
     * Returns the device info JSON string directly from DeviceInfoManager.
     */
    public static String getDeviceInfo() {
        return DeviceInfoManager.getInstance().getDeviceInfoJsonString();
    }

    /**
     * Returns UpdateManager's public state field as it stands; UpdateManager defines what its
     * values mean.
     */
    public static int getUpdateState() {
        return UpdateManager.getInstance().state;
    }

    /**
     * Proceeds only when AccountManager already reports a login; otherwise it returns with no
     * reply at all, so script gets no onFailed in that case. A login failure sends a fixed message
     * instead of the exception text.
     */
    public static void autoLogin() {
        if(!AccountManager.isLogin()){
            return;
        }
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().autoLogin(getMainActivity(),new LoginResultLisenter() {
                    @Override
                    public void loginSuccess(User user) {
                        onSuccess(RES_AUTO_LOGIN,JSON.toJSONString(user));
                    }

                    @Override
                    public void loginFailed(Throwable e) {
                        onFailed(RES_AUTO_LOGIN,"登录失败");
                    }

                    @Override
                    public void loginCancel() {
                        onFailed(RES_AUTO_LOGIN,"登录取消");
                    }

                    @Override
                    public void loginLoading(String msg) {

                    }
                });
            }
        });


    }

    /**
     * Compares force with "1": "1" gives a forced update and any other text a normal one, before
     * the url is handed to downLoadApk.
     */
    public static void updateApp(final String force,final String url) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isForce = force.equals("1");
                UpdateManager.getInstance().downLoadApk(getMainActivity(),isForce,url);
            }
        });
    }

    /**
     * Hides the welcome page, requests update info and sends the info, serialized, under
     * RES_GET_UPDATE_INFO. It then calls hotfixProgress(1000). Because 1000 is above 100, that
     * call closes any hotfix dialog still open and otherwise does nothing.
     */
    public static void getUpdateInfo() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.hideWelcomePage(getMainActivity());
                UpdateManager.getInstance().getUpdateInfo(new UpdateManager.UpdateInfoListener() {
                    @Override
                    public void success(UpdateInfo info) {
                        onSuccess(RES_GET_UPDATE_INFO,JSON.toJSONString(info));
                    }

                    @Override
                    public void error(String msg) {
                        onFailed(RES_GET_UPDATE_INFO,msg);
                    }
                });
                // Called right after the request starts, not inside its callbacks, so closing the
                // dialog does not depend on the request's outcome.
                hotfixProgress(1000);
            }
        });

    }

    // Escapes a value so it stays inside a single-quoted JS string literal.
    private static String escapeJs(String value) {
        // A null value becomes the four letters null; because callers place the result between
        // quotes, script receives the string 'null', not a null value.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 end a line inside JavaScript string literals in older engines,
                // so they are written as escapes just like \n and \r.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                // Double quotes need no escape inside the single-quoted literals that callers
                // build, so they pass through with the other characters.
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a cc.Proxy.onSuccess call with the code and the escaped message both as quoted
     * strings, and runs it on the GL thread. For example, type 25 and message O'K give
     * cc.Proxy.onSuccess('25','O\'K'). The code therefore arrives in script as a string, not a
     * number.
     */
    public static void onSuccess(final int type, final String str) {
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                String jsStr = "cc.Proxy.onSuccess('" + type + "','" + escapeJs(str) + "')";
                runJsMethod(jsStr);
            }
        });
    }

    /**
     * Same shape as onSuccess, but calls cc.Proxy.onFailed. A null message, such as the one from
     * an exception without text, arrives as 'null'.
     */
    public static void onFailed(final int type,final String str) {
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                String jsStr = "cc.Proxy.onFailed('" + type + "','" + escapeJs(str) + "')";
                runJsMethod(jsStr);
            }
        });
    }

    /**
     * Tells script that a password check is pending; script answers through frozenVerify.
     */
    public static void onIsFrozen() {
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                runJsMethod("cc.Proxy.onIsFrozen()");
            }
        });
    }
    /**
     * Forwards the password to the stored listener. A call made before any verification request is
     * silently ignored.
     */
    public static void frozenVerify(String psw) {
        if(verifyPasswordListener != null){
            verifyPasswordListener.verifySuccess(psw);
        }
    }

    /**
     * Logs the script's text through LogUtils under a fixed tag, posted to the UI thread.
     */
    public static void debugLog(final String info) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(".......cocos.......",info);
            }
        });
    }

    /**
     * Returns Core's host directly to the caller.
     */
    public static String getHost() {
        return Core.getInstance().getHost();
    }
    /**
     * Tells script to run its kick-out handler on the GL thread. No data is passed.
     */
    public static void kickOut() {
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                runJsMethod("cc.Proxy.kickOut()");
            }
        });
    }

	/**
	 * Passes the user JSON to cc.Proxy.switchAccount as one escaped, single-quoted string, so
	 * script receives text that it still has to parse.
	 */
	public static void switchAccount(final String userJson) {
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                String jsStr = "cc.Proxy.switchAccount('" + escapeJs(userJson) + "')";
                runJsMethod(jsStr);
            }
        });
    }

    /**
     * Hands the user info string to the plugin unchanged, on the UI thread, with no reply.
     */
    public static void reportUserInfo(final String userInfo) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().reportUserInfo(userInfo);
            }
        });
    }

    /**
     * Opens an SDK page by its numeric type; the plugin decides what each type means.
     */
    public static void enterSDKPage(final int type) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdkPlugin.getInstance().enterSDKPage(type);
            }
        });
    }

    /**
     * Shares through ShareManager with the cached activity. Success sends a fixed jsonMsg message,
     * while an error and a cancel both go through onFailed under RES_SHARE.
     */
    public static void share(final String shareJsonString) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().share(cocos2dxActivity,shareJsonString, new ShareListener() {
                    @Override
                    public void shareError(String error) {
                        onFailed(RES_SHARE,error);
                    }

                    @Override
                    public void shareSuccess() {
                        onSuccess(RES_SHARE, JsonUtils.jsonMsg("分享成功"));
                    }

                    @Override
                    public void shareCancel() {
                        onFailed(RES_SHARE,"取消分享");
                    }
                });
            }
        });
    }

    /**
     * Parses the JSON object into a HashMap on the calling thread, unlike most entry points here,
     * and queues it as a game event. Nothing catches a parse failure in this method.
     */
    public static void buryingPoint(final String mapJsonString) {
        HashMap<String,String> map = JSON.parseObject(mapJsonString, HashMap.class);
        DeviceInfoManager.getInstance().addGameHadoopEventToQueue(map);
    }

    /**
     * Returns the push extras held by JPushManager directly to the caller.
     */
    public static String getPushExtras() {
        return JPushManager.getInstance().getExtras();
    }

    /**
     * Forwards the raw data string to DeviceInfoManager on the calling thread.
     */
    public static void newBuryingPoint(String data) {
        DeviceInfoManager.getInstance().newBuryingPoint(data);
    }

    /**
     * Vibrates for 300 ms on the calling thread, fetching the vibrator service from the activity
     * on each call.
     */
    public static void phoneVibrate() {
        Vibrator vibrator = (Vibrator) getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }

    /**
     * Stores the token through AccountManager.setSingleToken on the calling thread.
     */
    public static void saveToken(String token) {
        AccountManager.getInstance().setSingleToken(token);
    }

    /**
     * Drives the hotfix progress dialog. Values up to 100 open the dialog or move it, showing 60
     * percent of p, and a background thread nudges the bar up by one on its own so it keeps moving
     * between calls. Any p above 100 is the finish signal: the bar is set to 100, the field is
     * cleared, and the dialog is cancelled 200 ms later on the Core handler.
     */
    public static void hotfixProgress(final int p) {
        // Checked before posting so a finish signal costs no UI-thread hop when no dialog is open;
        // getUpdateInfo's hotfixProgress(1000) returns here in that case.
        if(p > 100 && updateProgressDialog == null){
            return;
        }
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the field can change between the post and
                // the run.
                if(p > 100 && updateProgressDialog != null){
                    final ProgressDialog d = updateProgressDialog;
                    d.setProgress(100);
                    // Cleared before the delayed cancel, so a new hotfixProgress call within the
                    // next 200 ms opens a fresh dialog instead of updating the closing one.
                    updateProgressDialog = null;
                    Core.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            d.cancel();
                        }
                    },200);
                    return;
                }

                // Only the first call of a run creates the dialog, and its starting value is p
                // itself rather than the scaled value computed below.
                if(updateProgressDialog == null){
                    updateProgressDialog = new ProgressDialog(getMainActivity());
                    updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    updateProgressDialog.setTitle("正在更新文件...");
                    updateProgressDialog.setCancelable(false);
                    updateProgressDialog.setProgress(p);
                    updateProgressDialog.setMax(100);
                    updateProgressDialog.show();
                    // Advances the bar slowly on its own until it reaches 100. It holds its own
                    // bar, which the finish signal sets to 100 after clearing the field.
                    final ProgressDialog bar = updateProgressDialog;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = bar.getProgress();

                            // Each pass waits updateProgressSleep ms, takes the larger of its own
                            // count and the bar's value, adds one and writes it back, so outside
                            // jumps are never undone. The loop ends once the count reaches 100,
                            // for example after the finish signal sets the bar to 100.
                            while (progress < 100){
                                try {
                                    Thread.sleep(updateProgressSleep);
                                    if(bar != null){
                                        progress = Math.max(progress,bar.getProgress());
                                        progress++;
                                        bar.setProgress(progress);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }

                // Scales p to 60 percent with truncation: p = 50 gives 30 and p = 99 gives 59, so
                // the ticker and the finish signal cover the rest of the bar.
                int np = (int) (p * 0.6);
                int progress = updateProgressDialog.getProgress();
                // If the scaled value does not move the bar forward, the ticker slows to 200 ms;
                // otherwise it runs at 100 ms. For example, with the bar at 40, p = 50 gives 30,
                // so the bar stays at 40 and the delay becomes 200; p = 80 gives 48, so the bar
                // jumps to 48 and the delay goes back to 100.
                updateProgressSleep = np <= progress? 200 : 100;
                // Taking the larger of the two values keeps the bar from moving backward when the
                // scaled value is behind the ticker.
                updateProgressDialog.setProgress(Math.max(np,progress));

            }
        });
    }

    /**
     * Reaches the talkingdata manager class purely through reflection on every call, with no
     * cached Method unlike the bridge helpers, and calls uploadData(action, json) on its
     * singleton. If the class is absent or anything throws, the error is printed and nothing is
     * uploaded.
     */
    public static void reportTalkingData(final int action,final String json) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> clazz = Class.forName("com.taltanix.lib.talkingdata.TalkingDataManager");
                    Method getInstance = clazz.getMethod("getInstance");
                    Object manager = getInstance.invoke(null);
                    Method uploadData = clazz.getMethod("uploadData",int.class,String.class);
                    uploadData.invoke(manager,action,json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
