// Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge, so the project's code runs
// without the engine; see README.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no script engine: every script the app sends to the game is kept, in order, until
 * takeScripts() reads it, and is printed to System.out when printScripts is on.
 */
public class Cocos2dxJavascriptJavaBridge {

    /**
     * Prefix of each script line printed to System.out.
     */
    public static final String PRINT_PREFIX = "[evalString] ";

    /**
     * When true, each script is also printed to System.out (the start command turns it on).
     */
    public static volatile boolean printScripts = false;

    private static final List<String> scripts = new ArrayList<>();

    public static void evalString(String script) {
        synchronized (scripts) {
            scripts.add(script);
        }
        if (printScripts) {
            System.out.println(PRINT_PREFIX + script);
        }
    }

    /**
     * Returns the scripts sent since the last call, oldest first, and forgets them.
     */
    public static List<String> takeScripts() {
        synchronized (scripts) {
            List<String> taken = new ArrayList<>(scripts);
            scripts.clear();
            return taken;
        }
    }
}
