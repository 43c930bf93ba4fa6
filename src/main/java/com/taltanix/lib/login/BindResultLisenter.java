/*
 * Callbacks for a binding flow: loading text, failure, success message, cancel.
 */
package com.taltanix.lib.login;

public interface BindResultLisenter {
    void loginLoading(String message);

    void loginFailed(Throwable throwable);
    void loginSuccess(String message);
    void loginCancel();
}
