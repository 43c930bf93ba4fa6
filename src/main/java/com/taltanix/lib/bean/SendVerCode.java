/*
 * Wraps a single phone string with a plain getter and setter.
 */
package com.taltanix.lib.bean;

public class SendVerCode {
    String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
