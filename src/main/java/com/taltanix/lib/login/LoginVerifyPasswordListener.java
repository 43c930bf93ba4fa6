/*
 * Requests a password check; the nested listener gets the entered password or a failure.
 */
package com.taltanix.lib.login;

public interface LoginVerifyPasswordListener {

    void verifyPassword(VerifyPasswordListener verifyPasswordListener);

    interface VerifyPasswordListener {
        void verifySuccess(String password);
        void verifyFailed();
    }

}
