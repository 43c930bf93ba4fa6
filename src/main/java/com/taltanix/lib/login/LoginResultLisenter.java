/*
 * Callbacks a login reports through: loading text, failure cause, the logged-in user, cancel.
 */
package com.taltanix.lib.login;

import com.taltanix.lib.bean.User;

public interface LoginResultLisenter {
    void loginLoading(String message);

    void loginFailed(Throwable throwable);

    void loginSuccess(User user);

    void loginCancel();
}
