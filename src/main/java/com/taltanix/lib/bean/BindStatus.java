/*
 * WeChat or QQ binding state: a status code plus the bound account's openId, head image url and
 * nick name.
 */
package com.taltanix.lib.bean;

/**
 * Description: 微信 / QQ 绑定状态 com.taltanix.lib.bean.BindStatus
 */
public class BindStatus {
    //1: 已绑定
    int status;
    String openId;
    String headImg;
    String nickName;

    /**
     * Only 1 is documented, meaning bound; no other value is interpreted in this class.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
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
}
