/*
 * Callback with one no-argument hook, implemented by ConfigHandler to start SDK setup.
 */
package com.taltanix.lib.config;

public interface ConfigCallBack {

    void configScuess();

}
