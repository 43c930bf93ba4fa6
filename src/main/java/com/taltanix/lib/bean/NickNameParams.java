/*
 * Wraps a single nick name string, with a plain getter and setter and no checks.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.NickNameParams
 */
public class NickNameParams {
    String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
