/*
 * Holds a request token, an int device type and a password that is stored only in hashed form.
 */
package com.taltanix.lib.bean;

import com.taltanix.lib.utils.MD5Utils;

/**
 * Description: com.taltanix.lib.bean.TokenParams
 */
public class TokenParams {
    String requestToken;
    String password;
    int deviceType;

    public String getPassword() {
        return password;
    }

    /**
     * The phone is passed with the password to MD5Utils.md5Psw and is not kept; getPassword
     * returns that result, not the input.
     */
    public void setPassword(String phone,String password) {
        this.password = MD5Utils.md5Psw(phone,password);
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
