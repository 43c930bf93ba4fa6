package org.cocos2dx.javascript;

import android.content.res.Configuration;

/**
 * Hands the game activity's events on to the third-party SDKs registered with it; none is
 * registered in this flavor.
 */
public class SDKWrapper {

    private SDKWrapper() {
    }

    private static final class SDKWrapperHolder {
        private static final SDKWrapper sdkWrapper = new SDKWrapper();
    }

    public static SDKWrapper getInstance() {
        return SDKWrapperHolder.sdkWrapper;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
