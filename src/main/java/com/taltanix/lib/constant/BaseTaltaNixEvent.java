/*
 * Mutable event carrying an int type code, a notifyPlat flag and an int result, all settable after
 * construction.
 */
package com.taltanix.lib.constant;

public class BaseTaltaNixEvent {

    /**
     * Type codes are plain ints 0 to 3; the constructor and setType accept any int without
     * checking it against them.
     */
    public static final int TYPE_NOTIFY_USER_LOGIN = 0;

    public static final int TYPE_NOTIFY_USER_INFO_CHANGED = 1;

    public static final int TYPE_NOTIFY_USER_LOGIN_OUT = 2;

    public static final int TYPE_NOTIFY_WX_PAY_RESULT = 3;

    private int type;

    public boolean notifyPlat;
    private int result;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseTaltaNixEvent(int type) {
        this.type = type;
    }

    public boolean isNotifyPlat() {
        return notifyPlat;
    }

    public void setNotifyPlat(boolean notifyPlat) {
        this.notifyPlat = notifyPlat;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
