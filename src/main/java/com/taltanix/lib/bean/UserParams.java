/*
 * Serializable phone and password pair whose password is kept only as the md5Psw result.
 */
package com.taltanix.lib.bean;

import com.taltanix.lib.utils.MD5Utils;

import java.io.Serializable;

/**
 * Description: com.taltanix.lib.bean.UserParams
 */
public class UserParams implements Serializable {
    String phone;
    String password;

    public UserParams() {
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Uses the phone already set, so call setPhone first; a later setPhone does not redo the hash.
     */
    public void setPassword(String password) {
        this.password = MD5Utils.md5Psw(phone, password);
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }
}
