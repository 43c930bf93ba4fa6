// Stand-in for the QQ open SDK's user-info request, so the project's code runs without the QQ
// SDK; see README.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers with the profile the QQ app handed back with its sign-in answer (kept on the QQToken),
 * instead of asking QQ's servers.
 */
public class UserInfo {

    private final QQToken qqToken;

    public UserInfo(Context context, QQToken qqToken) {
        this.qqToken = qqToken;
    }

    /**
     * Answers on the main thread: onComplete with {"ret":0,"nickname":..,"figureurl_qq_2":..}
     * when the session is valid and a profile is known, onError otherwise.
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!qqToken.isSessionValid() || qqToken.getNickname() == null) {
                    listener.onError(new UiError(-1, "no QQ session or profile"));
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("nickname", qqToken.getNickname());
                    answer.put("figureurl_qq_2", qqToken.getFigureUrl());
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage()));
                    return;
                }
                listener.onComplete(answer);
            }
        });
    }
}
