/*
 * Current user: id, nick name, head image, account, access and refresh tokens, a nick-name-update
 * flag, a login type code, a third-party type name and a visitor flag, each behind a getter and
 * setter.
 */
package com.taltanix.lib.bean;

import java.io.Serializable;

/**
 * Description: 当前登录用户 com.taltanix.lib.bean.User
 * <p>
 * Filled from the server's access token answer; type, thirdType and isVisitor are set by the
 * login flow. Kept in the cache with Java serialization and handed to JS as JSON.
 */
public class User implements Serializable {
    /**
     * There is no explicit serialVersionUID, so adding or removing a field changes the computed
     * id, and cached copies of the older layout then fail to deserialize.
     */
    String userId;
    String nickName;
    String headImg;
    String account;
    String accessToken;
    String refreshToken;
    boolean updateNickName;
    //登录类型
    int type;
    //游客 / 手机号 / QQ / 微信
    String thirdType;
    /**
     * QQLoginReq and WxLogin read this field directly and copy the visitor token only when it is
     * true, so renaming the field breaks them.
     */
    boolean isVisitor;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean isUpdateNickName() {
        return updateNickName;
    }

    public void setUpdateNickName(boolean updateNickName) {
        this.updateNickName = updateNickName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    /**
     * The getter isVisitor and the setter setVisitor give the field isVisitor the bean property
     * name visitor, which is the name accessor-based JSON mapping uses.
     */
    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }
}
