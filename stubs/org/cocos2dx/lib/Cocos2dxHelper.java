// Stand-in for the Cocos2d-x engine's helper, so the project's code runs without the engine;
// see README.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Holds the game activity that Cocos2dxActivity registered when it was created.
 */
public class Cocos2dxHelper {

    private static Activity sActivity;

    static void setActivity(Activity activity) {
        sActivity = activity;
    }

    /**
     * The game activity, or null before one was created.
     */
    public static Activity getActivity() {
        return sActivity;
    }
}
