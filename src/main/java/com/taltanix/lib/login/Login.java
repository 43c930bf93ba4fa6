/*
 * Contract for each login type: start a login, or cancel it.
 */
package com.taltanix.lib.login;

public interface Login {
    void login();
    void loginCancel();
}
