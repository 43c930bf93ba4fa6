/*
 * Reports whether a verification-code or password request succeeded.
 */
package com.taltanix.lib.login.regisit;

/**
 * 验证码请求相关监听
 */
public interface RequestListener {
    void requestSuccess();
    void requestError(String err);
}
