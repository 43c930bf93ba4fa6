/*
 * Shared base for login types: it holds the result listener and, in loginAccess, turns a server
 * request token into a logged-in User. When verification is required, the password check is passed
 * to the TaltanixSdkPlugin found by reflection, which calls back the same VerifyPasswordListener;
 * otherwise the token request starts at once. On success the user is tagged with its login source
 * and type, stored as AccountManager's current user, reported to the listener and announced to the
 * plugin's onLoginSuccess.
 */
package com.taltanix.lib.login;

import com.taltanix.lib.bean.TokenParams;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

import java.lang.reflect.Method;

public abstract class BaseLogin implements Login {
    /**
     * May be null; every use in this class checks it first.
     */
    protected LoginResultLisenter loginResultLisenter;

    /**
     * Leaves the listener null, so no results are reported.
     */
    protected BaseLogin() {
    }

    protected BaseLogin(LoginResultLisenter loginResultLisenter) {
        this.loginResultLisenter = loginResultLisenter;
    }

    protected LoginResultLisenter getLoginResultListener() {
        return loginResultLisenter;
    }

    /**
     * thirdType must not be null; the value 游客 marks a visitor login, whose token is saved before
     * any request.
     */
    public void loginAccess(final String token, final int type, final String thirdType, boolean needVerify, final String userPhone) {
        if (thirdType.equals("游客")) {
            // 保存用户登录状  游客登录token, 作为游客登录状态同步用
            AccountManager.getInstance().saveVisitorReuqestToken(token);
        }

        LoginVerifyPasswordListener.VerifyPasswordListener verifyPasswordListener = new LoginVerifyPasswordListener.VerifyPasswordListener() {
            @Override
            public void verifySuccess(String password) {
                TokenParams tokenParams = new TokenParams();
                tokenParams.setDeviceType(1);
                tokenParams.setRequestToken(token);
                // Only a verified login adds a password, paired with userPhone; the direct path
                // passes null and skips this.
                if (password != null) {
                    tokenParams.setPassword(userPhone, password);
                }

                ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL).requestToken(tokenParams)
                        .compose(RxUtils.defaultSchedulers())
                        .subscribe(new HttpResultSubscriber<User>() {
                            @Override
                            public void onSuccess(User user) {
                                if (user != null) {
                                    // Source and type are copied onto the user before it becomes
                                    // current, so readers of the current user see them.
                                    if (thirdType.equals("游客")) {
                                        user.setVisitor(true);
                                    } else {
                                        user.setVisitor(false);
                                    }
                                    user.setThirdType(thirdType);
                                    user.setType(type);

                                    // Order: the user is stored, then the listener is told, then
                                    // the plugin.
                                    AccountManager.getInstance().setCurrentUser(user);

                                    if (loginResultLisenter != null) {
                                        loginResultLisenter.loginSuccess(user);
                                    }

                                    // If the plugin class or method is missing, the exception is
                                    // printed and the success already reported still stands.
                                    try {
                                        Class<?> clazz = Class.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");   //通过反射拿到控制类
                                        Object obj = clazz.getMethod("getInstance").invoke(null);   //获取实例
                                        Method method = clazz.getMethod("onLoginSuccess", String.class);
                                        method.invoke(obj, user.getUserId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null body counts as a failure with a generic message.
                                    if (loginResultLisenter != null) {
                                        loginResultLisenter.loginFailed(new Throwable("login fail"));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e, int code) {
                                // Network errors pass the original throwable through unchanged.
                                if (loginResultLisenter != null) {
                                    loginResultLisenter.loginFailed(e);
                                }
                            }
                        });
            }

            @Override
            public void verifyFailed() {

            }
        };

        // Verification goes through the plugin's startVerifyPassword. If that call throws, the
        // exception is printed, no token request is made and the login fails.
        if (needVerify) {
            try {
                Class<?> clazz = Class.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");   //通过反射拿到控制类
                Object obj = clazz.getMethod("getInstance").invoke(null);   //获取实例
                Method method = clazz.getMethod("startVerifyPassword", LoginVerifyPasswordListener.VerifyPasswordListener.class);
                method.invoke(obj, verifyPasswordListener);
            } catch (Exception e) {
                e.printStackTrace();
                if (loginResultLisenter != null) {
                    loginResultLisenter.loginFailed(e);
                }
            }
        } else {
            // Without verification the same callback runs synchronously with a null password.
            verifyPasswordListener.verifySuccess(null);
        }


    }
}
