/*
 * Plain int codes inherited by Proxy and TaltanixSdkPlugin: ON_* values 1 to 7 tag activity
 * lifecycle events, and LOGIN_* values run 1 to 4.
 */
package com.taltanix.lib.plugin;

public interface PuginConstans {
    int ON_CREATE=1;
    int ON_START=2;
    int ON_RESUME=3;
    int ON_PAUSE=4;
    int ON_STOP=5;
    int ON_DESTORY=6;
    int ON_RESTART=7;

    int LOGIN_GUEST=1;
    int LOGIN_QQ=2;
    int LOGIN_WEIXIN=3;
    int LOGIN_THIRD_SDK_PLAT=4;

}
