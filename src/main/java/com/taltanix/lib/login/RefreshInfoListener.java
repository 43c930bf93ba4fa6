/*
 * Reports the result of a refresh: the updated user, or a failure message.
 */
package com.taltanix.lib.login;

import com.taltanix.lib.bean.User;

public interface RefreshInfoListener {
    void success(User user);
    void failed(String message);
}
