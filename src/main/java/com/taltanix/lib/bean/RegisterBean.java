/*
 * Collects registration input: phone, SMS code, two passwords and, for a signed-in visitor, that
 * visitor's token. Both passwords are stored already passed through MD5Utils.md5Psw with the
 * phone.
 */
package com.taltanix.lib.bean;

import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.utils.MD5Utils;

/**
 * Description: com.taltanix.lib.bean.RegisterBean
 */
public class RegisterBean {
    String password;
    String sms;
    String phone;
    String visitorToken;
    String superPassword;

    public RegisterBean() {
        // Runs once at construction; if no one is logged in, or the user isn't a visitor,
        // visitorToken stays null until set.
        if (AccountManager.isLogin() && AccountManager.getInstance().getCurrentUser().isVisitor) {
            setVisitorToken(AccountManager.getInstance().getVisitorRequestToken());
        }
    }

    public void setPassword(String password) {
        // Hashes with the phone held at this moment, so setPhone must come first; changing the
        // phone later does not redo a stored password or superPassword.
        this.password = MD5Utils.md5Psw(phone,password);
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVisitorToken() {
        return visitorToken;
    }

    public void setVisitorToken(String visitorToken) {
        this.visitorToken = visitorToken;
    }

    public String getPassword() {
        return password;
    }

    public String getSms() {
        return sms;
    }

    public String getPhone() {
        return phone;
    }

    public void setSuperPassword(String superPassword) {
        this.superPassword = MD5Utils.md5Psw(phone,superPassword);
    }

    public String getSuperPassword() {
        return superPassword;
    }
}
