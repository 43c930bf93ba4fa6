/*
 * Shared entry point for third-party logins; visitorLogin starts a guest login and reports the
 * result through the given listener.
 */
package com.taltanix.lib.manager;

import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.third.ThirdVisitorLogin;

/**
 * 第三方平台登录方式管理
 */

public class ThirdPlatLoginManager {

    private ThirdPlatLoginManager() {
    }

    public static final ThirdPlatLoginManager getInstance() {
        return ThirdPlatLoginManagerHolder.loginManager;
    }

    private static final class ThirdPlatLoginManagerHolder {
        private static final ThirdPlatLoginManager loginManager = new ThirdPlatLoginManager();
    }

    /**
     * 游客登录
     */
    public void visitorLogin(LoginResultLisenter loginLisenter) {
        // A new ThirdVisitorLogin is created on each call, so no login state is kept here.
        new ThirdVisitorLogin(loginLisenter).login();
    }
}
