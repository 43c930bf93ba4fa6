// Stand-in for the QQ open SDK's entry point (sign-in and share), so the project's code runs
// without the QQ SDK; see README.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No QQ app is started: login and shareToQQ only keep their listener. The QQ app's answer is the
 * activity result handed to onActivityResultData, whose data extras carry it:
 * "ret", "openid", "access_token", "expires_in" for the answer itself, and "nickname",
 * "figureurl_qq_2" for the profile that UserInfo.getUserInfo later answers with.
 */
public class Tencent {

    /**
     * Keys of the answer copied from the result extras into the JSONObject given to onComplete.
     */
    private static final String[] ANSWER_KEYS = {"ret", "openid", "access_token", "expires_in"};

    private static Tencent sInstance;
    /**
     * Listener of the last login or share, answered when onActivityResultData gets none.
     */
    private static IUiListener sListener;

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        sInstance = new Tencent(appId);
        return sInstance;
    }

    /**
     * True while an access token is set and has not expired.
     */
    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    /**
     * Would open the QQ app's sign-in page; the stand-in only keeps the listener.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        sListener = listener;
        return 0;
    }

    /**
     * Forgets the session: openid and access token.
     */
    public void logout(Context context) {
        qqToken.setOpenId(null);
        qqToken.setAccessToken(null, "0");
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    /**
     * expiresIn: seconds from now, as text.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void releaseResource() {
        sListener = null;
    }

    /**
     * Would open the QQ app's share page; the stand-in only keeps the listener.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sListener = listener;
    }

    /**
     * Hands the QQ app's activity result to the listener (or, when null, to the one kept by the
     * last login or share): onComplete with the answer when the result is RESULT_OK and its extras
     * hold "ret", onCancel when RESULT_CANCELED, onError otherwise. A "nickname" or
     * "figureurl_qq_2" extra is kept as the signed-in user's profile. Returns false when there is
     * no listener to answer.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            listener = sListener;
        }
        sListener = null;
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null || !extras.containsKey("ret")) {
            listener.onError(new UiError(resultCode, "QQ returned no answer (result code " + resultCode + ")"));
            return true;
        }
        if (sInstance != null && (extras.containsKey("nickname") || extras.containsKey("figureurl_qq_2"))) {
            sInstance.qqToken.setProfile(extras.getString("nickname"), extras.getString("figureurl_qq_2"));
        }
        JSONObject answer = new JSONObject();
        try {
            for (String key : ANSWER_KEYS) {
                if (extras.containsKey(key)) {
                    answer.put(key, extras.get(key));
                }
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
            return true;
        }
        listener.onComplete(answer);
        return true;
    }
}
