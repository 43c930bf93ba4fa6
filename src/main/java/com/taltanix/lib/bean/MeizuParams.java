/*
 * Adds a nick name to the uId, session and visitor token it inherits from XiaoMiParams.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.MeizuParams
 */
public class MeizuParams extends XiaoMiParams {
    String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
