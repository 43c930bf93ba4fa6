/*
 * Holds the logged-in user and the session tokens in memory and in SimpleCacheManager. The user is
 * Java-serialized, turned into text byte for byte through ISO-8859-1 and URL-encoded before
 * storage. getCurrentUser restores it lazily from there. setCurrentUser and updateUserInfo both
 * persist the user and post a BaseTaltaNixEvent on RxBus, and ApplicationManager.init's subscriber
 * consumes the login and logout events. updateTokenAndUserInfo refreshes the tokens with the
 * server and logs the returned user in again.
 */
package com.taltanix.lib.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.bean.TokenParams;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.constant.BaseTaltaNixEvent;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.RefreshInfoListener;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.RxBus;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AccountManager {
    private User currentUser;
    /**
     * Cache key for the serialized user; REQUEST_TOKEN and SINGLE_TOKEN below are keys for plain
     * token strings in the same cache.
     */
    private static final String USER_CACHE_NAME = "TALTANIX_USER";
    public static final String REQUEST_TOKEN = "REQUEST_TOKEN";
    public static final String SINGLE_TOKEN = "SINGLE_TOKEN";

    private AccountManager() {}
    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialization makes sure it is created once across threads.
     */
    private static final class AccountManagerHolder {
        private static final AccountManager accountManager = new AccountManager();
    }
    public static AccountManager getInstance() {
        return AccountManagerHolder.accountManager;
    }

    /**
     * 设置登录用户
     */
    public void setCurrentUser(User user) {
        setCurrentUser(true, user);
    }

    /**
     * 登录信息
     */
    public void setCurrentUser(boolean notifyPlat, User user) {
        // The field is set before the event is posted, so the login handler in ApplicationManager
        // reads this user from getCurrentUser.
        this.currentUser = user;
        // A null user is serialized too, so after logout the cache holds an encoded null rather
        // than an empty entry, and getCurrentUser reads back null.
        writeToCache(user, USER_CACHE_NAME);
        if (user != null) {
            setSingleToken(user.getAccessToken());
            RxBus.getInstance().post(new BaseTaltaNixEvent(BaseTaltaNixEvent.TYPE_NOTIFY_USER_LOGIN));
        } else {
            BaseTaltaNixEvent taltaNixEvent = new BaseTaltaNixEvent(BaseTaltaNixEvent.TYPE_NOTIFY_USER_LOGIN_OUT);
            // logOutwithOutNotifyPlat passes false here, which makes ApplicationManager skip the
            // plugin logout while it still kicks out.
            taltaNixEvent.setNotifyPlat(notifyPlat);
            RxBus.getInstance().post(taltaNixEvent);
            setSingleToken("");
            saveVisitorReuqestToken("");
        }
    }

    /**
     * Goes through the public setCurrentUser, so the refreshed user is persisted, its access token
     * stored and a login event posted before the listener is told.
     */
    private void autoUserLogin(final RefreshInfoListener refreshInfoListener, User user) {
        AccountManager.getInstance().setCurrentUser(user);
        if (refreshInfoListener != null) {
            refreshInfoListener.success(user);
        }
    }

    /**
     * Unlike setCurrentUser, this leaves tokens alone and posts TYPE_NOTIFY_USER_INFO_CHANGED
     * instead of TYPE_NOTIFY_USER_LOGIN.
     */
    public void updateUserInfo(User user) {
        this.currentUser = user;
        writeToCache(this.currentUser, USER_CACHE_NAME);
        if (user != null) {
            RxBus.getInstance().post(new BaseTaltaNixEvent(BaseTaltaNixEvent.TYPE_NOTIFY_USER_INFO_CHANGED));
        }
    }

    public User getCurrentUser() {
        // The cache is read whenever the field is null, so after logout each call deserializes
        // again and returns null until a user is set.
        if (currentUser == null) {
            currentUser = getSerializeObj();
        }
        return currentUser;
    }

    public String getJsonUser() {
        User user = getCurrentUser();
        if (user != null) {
            return JSON.toJSONString(user);
        }
        return "";
    }

    /**
     * 退出登录
     */
    public void logOut() {
        setCurrentUser(null);
    }

    /**
     * 退出登录
     */
    public void logOutwithOutNotifyPlat() {
        setCurrentUser(false, null);
    }

    /**
     * 是否登录
     */
    public static final boolean isLogin() {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            return !TextUtils.isEmpty(user.getAccessToken());
        } else {
            return false;
        }
    }

    public void updateNickName(String nickName) {
        User user = getCurrentUser();
        // There must be a current user, or this throws NullPointerException. The object is changed
        // in place and then re-persisted through updateUserInfo, which posts the info-changed
        // event.
        user.setNickName(nickName);
        user.setUpdateNickName(false);
        updateUserInfo(user);
    }

    public void updateHeadImage(String headImage) {
        User user = getCurrentUser();
        user.setHeadImg(headImage);
        updateUserInfo(user);
    }

    public final void setSingleToken(String token) {
        saveToCache(SINGLE_TOKEN, token);
    }

    public final String getSingleToken() {
        return getFromCache(SINGLE_TOKEN);
    }

    private String serializeObj(User user) throws IOException {
        String serStr = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(user);
        // ISO-8859-1 maps each byte 0–255 to exactly one char, so the serialized bytes can be
        // recovered exactly; URL-encoding then makes the text ASCII for the string cache.
        serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr,"UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        return serStr;
    }

    private User getSerializeObj() {
        User user = null;
        try {
            String redStr = getFromCache(USER_CACHE_NAME);
            if (TextUtils.isEmpty(redStr)) {
                return null;
            }
            // Reverses serializeObj: URL-decode, then ISO-8859-1 back to the original bytes. Any
            // failure, such as a corrupt entry or an incompatible User class, is printed, and the
            // method returns null, which reads as logged out.
            redStr = URLDecoder.decode(redStr, "UTF-8");
            ByteArrayInputStream bis = new ByteArrayInputStream(
                    redStr.getBytes("ISO-8859-1"));
            ObjectInputStream is = new ObjectInputStream(bis);
            user = (User) is.readObject();
            is.close();
            bis.close();
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Serialization errors are printed and swallowed, leaving the previous cached value in place.
     */
    protected void writeToCache(User obj, String key) {
        try {
            String value = serializeObj(obj);
            saveToCache(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once unless isLogin holds. Otherwise it sends the stored refresh token as the
     * request token. A reply that carries both tokens is logged in through autoUserLogin, and the
     * listener receives either success or the error message.
     */
    public void updateTokenAndUserInfo(final RefreshInfoListener refreshInfoListener) {
        if(!isLogin()) {
            return;
        }
        final User user = getCurrentUser();
        TokenParams params = new TokenParams();
        params.setRequestToken(user.getRefreshToken());
        params.setDeviceType(1);
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL).requestToken(params)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<User>() {
                    @Override
                    public void onSuccess(User response) {
                        // A reply missing either token goes to this subscriber's own onError with
                        // code -1, so the listener gets failed with that message and no partial
                        // session is stored.
                        if(response == null || TextUtils.isEmpty(response.getAccessToken()) ||
                                TextUtils.isEmpty(response.getRefreshToken())) {
                            onError(new Throwable("自动登录失败"), -1);
                            return;
                        }
                        // The visitor flag, type and third-party type are copied from the
                        // previously stored user, because the refreshed user is saved as it is
                        // right after this.
                        response.setVisitor(user.isVisitor());
                        response.setType(user.getType());
                        response.setThirdType(user.getThirdType());
                        autoUserLogin(refreshInfoListener, response);
                        try {
                            // The plugin is reached by reflection and given the previous user's
                            // id. If the class or methods are absent or the call throws, the error
                            // is only printed and the completed login stands.
                            Class<?> pluginClass = Class.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");
                            Method getInstance = pluginClass.getMethod("getInstance");
                            Object taltanixSdkPlugin = getInstance.invoke(null);
                            Method userLoginSuccess =
                                    pluginClass.getMethod("onLoginSuccess", String.class);
                            userLoginSuccess.invoke(taltanixSdkPlugin,user.getUserId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if (refreshInfoListener != null) {
                            refreshInfoListener.failed(e.getMessage());
                        }
                    }
                });
    }

    public void saveVisitorReuqestToken(String token) {
        saveToCache(REQUEST_TOKEN, token);
    }

    public String getVisitorRequestToken() {
        return getFromCache(REQUEST_TOKEN);
    }

    public void saveToCache(String key, String value) {
        SimpleCacheManager.getInstance().putString(key, value);
    }

    public String getFromCache(String key) {
        // A missing key reads as an empty string, which callers treat as no user or no token.
        return SimpleCacheManager.getInstance().getString(key, "");
    }
}
