package com.ralneria.by001;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taltanix.lib.JsToJava;
import com.taltanix.server.GameServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.LaunchActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as the engine does: the server stand-in (once per test JVM, before the first
 * Application so that "by001.host" points the app at it), then LaunchActivity, which opens
 * AppActivity. The JS game's calls are JsToJava's static methods; its answers are the scripts that
 * reach the engine stand-in's evalString.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected static GameServer server;

    protected AppActivity game;

    protected ActivityController<LaunchActivity> launch;

    @BeforeClass
    public static void startServer() {
        if (GameServer.current() == null) {
            System.setProperty(GameApplication.HOST_PROPERTY, GameServer.start().url());
        }
        server = GameServer.current();
    }

    @Before
    public void startGame() throws Exception {
        // a new process: no game activity found yet by JsToJava, no launch screen yet
        setStatic(JsToJava.class, "cocos2dxActivity", null);
        setStatic(LaunchActivity.class, "mActivity", null);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        game = (AppActivity) open(AppActivity.class);
        idle(300);
        Cocos2dxJavascriptJavaBridge.takeScripts();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app started, which must be of the given class, created and resumed. */
    protected static Activity open(Class<? extends Activity> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the main looper for about the given time, so answers from the io threads arrive. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until a script holding the text reaches the game; returns all scripts seen so far. */
    protected static List<String> awaitScript(String text) {
        List<String> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            seen.addAll(Cocos2dxJavascriptJavaBridge.takeScripts());
            for (String script : seen) {
                if (script.contains(text)) {
                    return seen;
                }
            }
            sleep(10);
        }
        fail("no script with " + text + " reached the game; seen: " + seen);
        return seen;
    }

    /** The script holding the text, after waiting for it. */
    protected static String script(String text) {
        for (String script : awaitScript(text)) {
            if (script.contains(text)) {
                return script;
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
