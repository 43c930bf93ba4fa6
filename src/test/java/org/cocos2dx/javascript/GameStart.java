package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.ralneria.by001.GameTestBase;
import com.taltanix.lib.JsToJava;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (see README): the app under Robolectric as the Android host, with the engine and
 * server stand-ins. It reads the JS game's bridge calls from standard input, one a line
 * ("phoneLogin 13800138000 secret" calls JsToJava.phoneLogin("13800138000", "secret"); an
 * argument with spaces goes in single quotes), and prints every script the app sends back to the
 * game, the toasts, the codes the server sends by SMS and the screen that is open after each call.
 * Not a test: surefire runs it only when asked by name.
 */
public class GameStart extends GameTestBase {

    private final List<Activity> screens = new ArrayList<>();
    private final Map<String, String> smsSeen = new HashMap<>();
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Cocos2dxJavascriptJavaBridge.printScripts = true;
        System.out.println("[server] " + server.url());
        screens.add(game);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = split(line);
            try {
                call(words.get(0), words.subList(1, words.size()));
            } catch (Exception e) {
                System.out.println("[error] " + e);
            }
            settle();
            for (String word : words) {
                String code = server.lastSmsCode(word);
                if (code != null && !code.equals(smsSeen.put(word, code))) {
                    System.out.println("[sms] " + word + ": " + code);
                }
            }
        }
    }

    /** Calls the static JsToJava method of that name that takes that many arguments. */
    private static void call(String name, List<String> args) throws Exception {
        for (Method method : JsToJava.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.size()
                    || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = types[i] == int.class ? Integer.valueOf(args.get(i)) : args.get(i);
            }
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("[return] " + result);
            }
            return;
        }
        System.out.println("[error] JsToJava has no " + name + " with " + args.size() + " argument(s)");
    }

    /**
     * Lets the answers arrive (the main looper's clock runs with the wall clock, so delayed posts
     * run too), runs the services and opens the screens the app started, and prints what changed.
     */
    private void settle() {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            idle(10);
        }
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("[service] " + intent);
            }
        }
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(type, intent).setup().get());
                idle(500);
            } catch (Exception e) {
                System.out.println("[started] " + intent);
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        screens.removeIf(Activity::isFinishing);
        System.out.println("[screen] " + (screens.isEmpty() ? "none"
                : screens.get(screens.size() - 1).getClass().getSimpleName()));
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') {
                i++;
            } else if (line.charAt(i) == '\'') {
                int end = line.indexOf('\'', i + 1);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }
}
