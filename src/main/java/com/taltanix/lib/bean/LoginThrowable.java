/*
 * Login failure that wraps a cause and keeps its message, plus a server error code that setCode
 * fills in afterwards and that otherwise stays 0.
 */
package com.taltanix.lib.bean;

/**
 * Description: 登录失败, 带服务器错误码 com.taltanix.lib.bean.LoginThrowable
 */
public class LoginThrowable extends Throwable {
    int code;

    public LoginThrowable(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }

    public void setCode(int code) {
        this.code = code;
    }
}
