// Stand-in for the Cocos2d-x engine's game activity, so the project's code runs without the
// engine; see README.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity the game runs in. It registers itself with Cocos2dxHelper when created, so
 * Cocos2dxHelper.getActivity() returns it.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.setActivity(this);
    }

    /**
     * Runs the runnable where the game's scripts run. The stand-in has no GL thread, so it runs
     * on the UI thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
