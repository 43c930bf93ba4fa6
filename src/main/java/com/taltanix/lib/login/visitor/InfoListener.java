/*
 * Shared loading and error callbacks for third-party profile lookups.
 */
package com.taltanix.lib.login.visitor;

public interface InfoListener {
    void getInfoLoading();

    void getInfoError();
}
