/*
 * QQ login request. When the current user is a logged-in visitor, the constructor fills
 * visitorToken from AccountManager; otherwise it stays null.
 */
package com.taltanix.lib.bean;

import com.taltanix.lib.manager.AccountManager;

/**
 * Description: com.taltanix.lib.bean.QQLoginReq
 */
public class QQLoginReq {
    String visitorToken;
    String headImg;
    String nickName;
    String openId;

    public QQLoginReq() {
        // isLogin is checked first, so getCurrentUser is read only while a user is logged in; the
        // token is taken once here, so a request built before a visitor logs in carries none.
        if (AccountManager.isLogin() && AccountManager.getInstance().getCurrentUser().isVisitor) {
            setVisitorToken(AccountManager.getInstance().getVisitorRequestToken());
        }
    }

    public String getVisitorToken() {
        return visitorToken;
    }

    public void setVisitorToken(String visitorToken) {
        this.visitorToken = visitorToken;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
