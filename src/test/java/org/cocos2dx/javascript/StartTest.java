/*
 * Robolectric checks of app start-up, using the app, game, launch and server that GameTestBase
 * provides: after launch the bridge's main activity is the game activity, and Core reports the
 * expected flavor and the test server's url as host; destroying the launch screen and building a
 * new LaunchActivity leads to open being called for AppActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralneria.by001.GameApplication;
import com.ralneria.by001.GameTestBase;
import com.taltanix.lib.Core;
import com.taltanix.lib.JsToJava;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTestBase {

    @Test
    public void launchOpensTheGameActivityThatTheBridgeFinds() {
        assertTrue(app() instanceof GameApplication);
        assertSame(game, JsToJava.getMainActivity());
        assertEquals("poxiao_iqiyi", Core.getInstance().getFlavor());
        assertEquals(server.url(), Core.getInstance().getHost());
    }

    @Test
    public void reopeningAfterTheLaunchScreenWentStartsTheGameAgain() {
        launch.destroy();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        open(AppActivity.class);
    }
}
