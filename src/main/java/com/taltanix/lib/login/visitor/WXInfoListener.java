/*
 * Adds a success callback that receives the whole response as one string.
 */
package com.taltanix.lib.login.visitor;

public interface WXInfoListener extends InfoListener {
    void getInfoSuccess(String response);
}
