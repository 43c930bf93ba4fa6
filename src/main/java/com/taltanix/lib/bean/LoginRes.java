/*
 * Carries a login result: an int type, a request token, the user's phone and a frozen flag. The
 * accessors only copy values and check nothing.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.LoginRes
 */
public class LoginRes {

    /**
     * Package-private fields, so classes in this package can read and write them without the
     * accessors.
     */
    int type;
    String requestToken;
    String userPhone;
    boolean isFrozen;

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getIsFrozen() {
        return isFrozen;
    }

    public void setIsFrozen(boolean frozen) {
        isFrozen = frozen;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
