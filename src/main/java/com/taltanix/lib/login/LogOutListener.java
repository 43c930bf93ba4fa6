/*
 * Callbacks that report whether a logout succeeded or failed, with no details.
 */
package com.taltanix.lib.login;

public interface LogOutListener {
    void logOutSuccess();
    void logOutError();
}
