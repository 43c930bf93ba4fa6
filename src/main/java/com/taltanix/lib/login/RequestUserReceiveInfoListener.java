/*
 * Reports the result of a user-info request as a string, or a failure message.
 */
package com.taltanix.lib.login;

public interface RequestUserReceiveInfoListener {
    void requestSuccess(String user);
    void requestFailed(String message);
}
