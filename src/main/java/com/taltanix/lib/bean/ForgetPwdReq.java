/*
 * Request body for resetting a forgotten password: phone, password and SMS code.
 */
package com.taltanix.lib.bean;

import com.taltanix.lib.utils.MD5Utils;

/**
 * Description: 忘记密码 com.taltanix.lib.bean.ForgetPwdReq
 */
public class ForgetPwdReq {
    String phone;
    String password;
    String sms;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores MD5Utils.md5Psw(phone, password) instead of the plain text and reads the phone field
     * at call time, so setPhone must be called first or md5Psw receives a null phone.
     */
    public void setPassword(String password) {
        this.password = MD5Utils.md5Psw(phone, password);
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }
}
