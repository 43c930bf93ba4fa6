package com.taltanix.lib.login.visitor;

public interface QQInfoListener extends InfoListener {
    /**
     * On success, the avatar, nickname and openId arrive as separate strings.
     */
    void getInfoSuccess(String headImg, String nickName, String openId);
}
