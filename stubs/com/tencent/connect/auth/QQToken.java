// Stand-in for the QQ open SDK's session token, so the project's code runs without the QQ SDK;
// see README.
package com.tencent.connect.auth;

/**
 * The QQ session: openid and access token with their expiry, and the signed-in user's profile
 * (nickname, head image) that the QQ app handed back with its sign-in answer.
 */
public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    /**
     * System.currentTimeMillis() at which the access token expires.
     */
    private long expireTimeMillis;
    private String nickname;
    private String figureUrl;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * expiresIn: seconds from now, as text; text that is not a number counts as 0.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && System.currentTimeMillis() < expireTimeMillis;
    }

    public void setProfile(String nickname, String figureUrl) {
        this.nickname = nickname;
        this.figureUrl = figureUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFigureUrl() {
        return figureUrl;
    }
}
