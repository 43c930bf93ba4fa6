/*
 * Checks the game library's start-up path, push registration, statistics upload and the device and
 * app info that JsToJava hands to the script side. Each test starts from the game activity set up
 * by GameTestBase and acts on the app. It then polls the server's kept records, the shadow logs or
 * the shadow system services on the main looper until the expected data appears. The helpers
 * await, events, activations and awaitPush share one loop: idle 50 ms, read again, and stop when a
 * predicate passes or after 20 s. tick advances the looper clock so delayed posts run. relaunch
 * clears LaunchActivity's static instance so that a new launch screen acts like a fresh process.
 */
package com.taltanix.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.ralneria.by001.GameTestBase;
import com.taltanix.lib.Core;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.core.R;
import com.taltanix.lib.utils.LogerAdapter;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.LaunchActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Issue 10: start-up chain, push, statistics, device and app info. */
@Config(shadows = StartupPushStatsTest.PlaceGeocoder.class)
public class StartupPushStatsTest extends GameTestBase {

    /**
     * Event ids as the server stores them under event_id. ids() sorts them, so an expected list
     * must be in ascending numeric order: ACTIVE, OPEN_APP, LOGIN, SPLASH, REGISTER, BIND. That
     * order says nothing about which queue type produced each id.
     */
    private static final long ACTIVE = 3400000001L, OPEN_APP = 3400000002L, LOGIN = 3400000009L,
            REGISTER = 3400010103L, BIND = 3401050005L, SPLASH = 3400000010L;

    /** The geocoder of a phone that knows the place of every fix. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Any Geocoder lookup in these tests returns this one address, whatever the coordinates or
         * max are. That lets getDeviceInfo's country, province and city be asserted exactly.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    @After
    public void debugOff() {
        // Tests that add a LogerAdapter turn debug logging on, and it would otherwise stay on for
        // later tests. deviceAndAppInfo relies on it being off when it expects "quiet line" not to
        // be logged.
        Logger.clearLogAdapters();
    }

    @Test
    public void startUpOpensTheGameWithWelcomePageProxyAndLocation() throws Exception {
        // The splash image is found by its view tag inside the content frame, not by id.
        ImageView splash = (ImageView) ((FrameLayout) game.findViewById(android.R.id.content))
                .findViewWithTag("SplashScreen");
        // The drawable's source resource id is compared, and a positive intrinsic width shows the
        // image really loaded.
        assertEquals(R.mipmap.start_page, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertTrue(splash.getDrawable().getIntrinsicWidth() > 0);
        // the proxy's ON_CREATE reached NormalManager.firstRun
        assertFalse(app().getSharedPreferences("FirstRun", Context.MODE_PRIVATE).getBoolean("BaiDu_Channel", true));
        // The platform URL constant must already point at this test's server.
        assertEquals(server.url(), Constants.BASIC_PLATFORM_URL);

        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.25);
        // The fix has to be in place before relaunch, because the new launch screen reads the last
        // known location while it starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        relaunch();
        open(AppActivity.class);
        // City, province and country fill in after the geocoder answers, so the test waits for a
        // non-empty city. lat and lng are compared with zero tolerance, so the values pass through
        // unchanged.
        JSONObject info = await(() -> JSON.parseObject(JsToJava.getDeviceInfo()), i -> !i.getString("city").isEmpty());
        assertEquals(22.5, info.getDoubleValue("lat"), 0);
        assertEquals(114.25, info.getDoubleValue("lng"), 0);
        assertEquals("中国/广东省/深圳市", info.getString("country") + "/" + info.getString("province") + "/" + info.getString("city"));

        // a second launch screen finishes at once and opens nothing
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Unlike relaunch, this does not clear mActivity, so the screen starts while one already
        // exists in the process.
        assertTrue(second.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // with no last fix, updates run until the first fix
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        relaunch();
        // With no last known location, exactly one update listener is registered. After the
        // simulated fix and 50 ms, the listener has been removed again.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        shadowOf(locations).simulateLocation(fix);
        idle(50);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eitherPermissionAnswerMovesOnToTheGame() throws Exception {
        // Both permissions are denied, so the launch screen prompts for each one separately.
        // answer asserts that every prompt names exactly one permission.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        LaunchActivity launch = relaunch();
        answer(launch, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        answer(launch, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
        open(AppActivity.class);

        // interrupted prompts (no answer) move on too
        launch = relaunch();
        // A null result is delivered as RESULT_CANCELED with no data, as when a prompt is
        // dismissed without a choice.
        answer(launch, Manifest.permission.READ_PHONE_STATE, null);
        answer(launch, Manifest.permission.ACCESS_FINE_LOCATION, null);
        open(AppActivity.class);

        launch = relaunch();
        answer(launch, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        // The grant is set before the answer arrives, so any check the launch screen makes
        // afterwards sees the permission as granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(launch, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
        open(AppActivity.class);
    }

    @Test
    public void pushUploadsTheDeviceThenTheUserIdAfterLogin() {
        // The server's pushTokens map is keyed by this prefix plus the device id. Both the
        // logged-out and logged-in uploads land under the same key, the second replacing the
        // first.
        String key = "jpush:" + JsToJava.getDeviceId();
        // Before login, the entry has an empty alias and no userId.
        JSONObject device = awaitPush(key, u -> "".equals(u.getString("alias")));
        assertNull(device.get("userId"));
        assertEquals(200001197L, device.getLongValue("channel"));
        assertFalse(device.getString("regId").isEmpty());

        String userId = login();
        // After login, the alias becomes the user id, and userId is sent as a number equal to it.
        // The regId stays the same as before login.
        JSONObject user = awaitPush(key, u -> userId.equals(u.getString("alias")));
        assertEquals(Long.parseLong(userId), user.getLongValue("userId"));
        assertEquals(device.getString("regId"), user.getString("regId"));
    }

    @Test
    public void notificationOpenedStartsTheLauncherAndKeepsItsExtra() {
        String extra = "{\"page\":\"shop\"}";
        // The EXTRA string must reach LaunchActivity unchanged, and it must also be kept for
        // getPushExtras.
        app().sendBroadcast(jpush("NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extra));
        idle(100);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(extra, started.getStringExtra("cn.jpush.android.EXTRA"));
        assertEquals(extra, JsToJava.getPushExtras());

        // opened without an EXTRA: the app opens, the kept EXTRA stays
        app().sendBroadcast(jpush("NOTIFICATION_OPENED"));
        idle(100);
        // A second opened notification without an EXTRA still starts the launcher. The earlier
        // EXTRA is not cleared.
        assertNotNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(extra, JsToJava.getPushExtras());

        // the other intents are logged only
        app().sendBroadcast(jpush("MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "hello fish"));
        idle(100);
        // A custom message starts no activity; it only shows up as a log line.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(logs().contains("自定义消息: hello fish"));
    }

    @Test
    public void statisticsOfStartLoginAndGame() {
        // this install's first start (the test JVM's first Application) kept its activation record
        assertTrue(activations() >= 1);
        // The first start of this JVM has already cleared the startFirst flag.
        assertFalse(SimpleCacheManager.getInstance().getBoolean("startFirst", true));
        // With n = 0, events returns after one pass. This records how many OPEN_APP events are
        // already there.
        int opened = events(e -> e.getLongValue("event_id") == OPEN_APP, 0).size();
        // 2100 ms of looper time lets the delayed sends run. The test then waits for at least one
        // more OPEN_APP than before.
        tick(2100);
        assertTrue(events(e -> e.getLongValue("event_id") == OPEN_APP, opened + 1).size() > opened);

        String userId = login();
        tick(2100);
        // The visitor login counts as a registration, tagged with the new user id.
        JSONObject register = events(e -> e.getLongValue("event_id") == REGISTER
                && userId.equals(e.getString("user_id")), 1).get(0);
        assertEquals("游客", register.getString("passport_type"));

        String map = "{\"game_event\":\"fire\",\"level\":\"3\"}";
        JsToJava.buryingPoint(map);
        // After 150 ms of looper time, plus a further idle that lets any upload arrive, the event
        // is still absent. Another 50 ms, 200 in total, sends it. The stored record equals the
        // parsed map exactly, so no fields are added.
        tick(150);
        idle(300);
        assertTrue(events(e -> "fire".equals(e.getString("game_event")), 0).isEmpty());
        tick(50);
        assertEquals(JSON.parseObject(map), events(e -> "fire".equals(e.getString("game_event")), 1).get(0));
    }

    @Test
    public void newBuryingPointAndLaunchBuryingPointGoToTheLogCenter() {
        // Debug logging must be on for the request and error lines to reach ShadowLog.
        Logger.addLogAdapter(new LogerAdapter(true));
        JsToJava.newBuryingPoint("{\"log\":\"bag-open\"}");
        tick(200);
        // The test waits until two error lines are logged. Each fact below is then counted exactly
        // twice, once per request.
        String log = await(StartupPushStatsTest::logs, l -> count(l, "newBuryingPoint onError") >= 2);
        // the fixed log center is out of reach here: both requests were made and failed
        assertEquals(2, count(log, "newBuryingPoint onError"));
        assertEquals(2, count(log, "Sending request https://log-center.example/am/log/v1/json"));
        assertEquals(2, count(log, "name=\"appName\""));
        assertEquals(2, count(log, "wf_fish_1"));
        assertTrue(log.contains("{\"log\":\"bag-open\"}"));
        assertTrue(log.contains("\"eventid\":\"S_00000000000018\""));
    }

    @Test
    public void firstStartSendsActivationOnceLaterStartsOnlyOpenApp() {
        // Start-up events that are already queued are flushed first, so they are not matched by
        // the market-71 filter.
        tick(2100);
        int activations = activations();
        // Setting startFirst back to true makes initDeviceInfo treat this as a first start. It
        // sends ACTIVE and OPEN_APP, adds one activation record and clears the flag again.
        SimpleCacheManager.getInstance().putBoolean("startFirst", true);
        Core.getInstance().setMarketId("71");
        DeviceInfoManager.getInstance().initDeviceInfo();
        tick(2100);
        List<JSONObject> first = events(e -> e.getLongValue("marketing_id") == 71, 2);
        assertEquals(Arrays.asList(ACTIVE, OPEN_APP), ids(first));
        assertEquals(activations + 1, activations());
        assertFalse(SimpleCacheManager.getInstance().getBoolean("startFirst", true));

        Core.getInstance().setMarketId("72");
        DeviceInfoManager.getInstance().initDeviceInfo();
        tick(2100);
        // This waits for the first market-72 event. The extra 300 ms of idle gives a late ACTIVE
        // time to arrive before the assert that only OPEN_APP came.
        events(e -> e.getLongValue("marketing_id") == 72, 1);
        idle(300);
        assertEquals(Collections.singletonList(OPEN_APP), ids(events(e -> e.getLongValue("marketing_id") == 72, 1)));
        assertEquals(activations + 1, activations());
    }

    @Test
    public void eventIdsAndPassportTypePerType() {
        tick(2100);
        Core.getInstance().setMarketId("73");
        // Queue types 1 to 6, each with passport "qq". The sorted ids below show that each type
        // maps to a different event.
        for (int type = 1; type <= 6; type++) {
            DeviceInfoManager.getInstance().addHadoopEventToQueue(type, "qq");
        }
        tick(2100);
        List<JSONObject> sent = events(e -> e.getLongValue("marketing_id") == 73, 6);
        assertEquals(Arrays.asList(ACTIVE, OPEN_APP, LOGIN, SPLASH, REGISTER, BIND), ids(sent));
        for (JSONObject event : sent) {
            long id = event.getLongValue("event_id");
            // Only LOGIN, REGISTER and BIND carry the passport type. For the other events
            // getString returns null.
            assertEquals(id == LOGIN || id == REGISTER || id == BIND ? "qq" : null, event.getString("passport_type"));
            assertEquals(1, event.getIntValue("project_id"));
            assertEquals("200001197", event.getString("channel_id"));
        }
    }

    @Test
    public void marketIdAndUserIdFields() {
        // When logged out, marketing_id falls back to 1 and user_id is left out. When logged in
        // with an empty market id, the reverse holds: user_id is set and marketing_id is left out.
        AccountManager.getInstance().logOut();
        DeviceInfoManager.getInstance().addHadoopEventToQueue(DeviceInfoManager.TYPE_BIND, "out");
        tick(2100);
        JSONObject out = events(e -> "out".equals(e.getString("passport_type")), 1).get(0);
        assertEquals(1, out.getIntValue("marketing_id"));
        assertFalse(out.containsKey("user_id"));

        String userId = login();
        Core.getInstance().setMarketId("");
        DeviceInfoManager.getInstance().addHadoopEventToQueue(DeviceInfoManager.TYPE_BIND, "in");
        tick(2100);
        JSONObject in = events(e -> "in".equals(e.getString("passport_type")), 1).get(0);
        assertEquals(userId, in.getString("user_id"));
        assertFalse(in.containsKey("marketing_id"));
    }

    @Test
    public void networkStateBranches() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        // Both a missing active network and a disconnected one report "none".
        connectivity.setActiveNetworkInfo(null);
        assertEquals("none", manager.getNetworkState());
        connectivity.setActiveNetworkInfo(network(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, false));
        assertEquals("none", manager.getNetworkState());

        connectivity.setActiveNetworkInfo(network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE, true));
        // A Wi-Fi entry that is only CONNECTING already counts as "wifi", even though the active
        // network is mobile.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(NetworkInfo.State.CONNECTING, ConnectivityManager.TYPE_WIFI, true));
        assertEquals("wifi", manager.getNetworkState());
        // With Wi-Fi disconnected, the telephony network type decides the result. EDGE gives 2G,
        // HSPAP 3G, LTE 4G, and NR falls through to "mobile".
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI, true));
        int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        String[] names = {"2G", "3G", "4G", "mobile"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(telephony).setNetworkType(types[i]);
            assertEquals(names[i], manager.getNetworkState());
        }
        // The loop leaves the type at NR, so getDeviceInfo's net field also reports "mobile".
        assertEquals("mobile", JSON.parseObject(JsToJava.getDeviceInfo()).getString("net"));
    }

    @Test
    public void deviceAndAppInfo() {
        // The device id is stable across calls. Parsing and reprinting it as a UUID gives back the
        // same string, so it is in canonical UUID form.
        String id = JsToJava.getDeviceId();
        assertEquals(id, JsToJava.getDeviceId());
        assertEquals(id, java.util.UUID.fromString(id).toString());
        assertEquals("poxiao_iqiyi", JsToJava.getChannelName());
        assertEquals("1", JsToJava.getGameId());
        assertEquals(server.url(), JsToJava.getHost());
        JSONObject info = JSON.parseObject(JsToJava.getDeviceInfo());
        assertEquals(id, info.getString("deviceId"));
        // Four fields are joined with '|' so that one assert checks them all.
        assertEquals("200001197|1|5.8.2|android 15", info.getString("channelId") + "|" + info.getString("gameId")
                + "|" + info.getString("appVersion") + "|" + info.getString("osName"));
        // These keys must be present, though their values depend on the environment and are not
        // checked.
        assertTrue(info.keySet().containsAll(Arrays.asList("net", "lat", "lng", "ip", "country", "province", "city",
                "manufacturer", "model")));

        JsToJava.copyText("room 8848");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JsToJava.phoneVibrate();
        // The vibration lasts 300 ms on the game activity's Vibrator.
        assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        JsToJava.debugLog("quiet line");
        // No LogerAdapter is installed yet, so debugLog writes nothing.
        assertFalse(logs().contains("quiet line"));
        Logger.addLogAdapter(new LogerAdapter(true));
        JsToJava.debugLog("loud line");
        assertTrue(logs().contains("loud line"));
    }

    // ---- helpers

    /** A new process's launch screen, started with the permissions as they stand. */
    private LaunchActivity relaunch() throws Exception {
        // Clearing the static instance makes the new LaunchActivity run as if no launch screen
        // existed before.
        setStatic(LaunchActivity.class, "mActivity", null);
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** Answers the permission prompt the launch screen opened, which must ask for that permission. */
    private static void answer(LaunchActivity launch, String permission, Integer result) {
        // The permission prompt appears as the next started activity. Its names extra must list
        // only the permission being answered.
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Collections.singletonList(permission), Arrays.asList(asked));
        Intent answer = result == null ? null : new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(launch).receiveResult(prompt, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        idle(50);
    }

    /** Runs the main looper until what get gives passes done (20 s at most); the last value. */
    private static <T> T await(Supplier<T> get, Predicate<T> done) {
        // The loop body runs at least once. If done never passes, the last value is returned
        // anyway, so the caller's assert shows what actually arrived.
        long end = System.currentTimeMillis() + 20000;
        T value;
        do {
            idle(50);
            value = get.get();
        } while (!done.test(value) && System.currentTimeMillis() < end);
        return value;
    }

    private static String login() {
        JsToJava.visitorLogin();
        String script = script("cc.Proxy.onSuccess('3'");
        // The captured script is taken to have the form "cc.Proxy.onSuccess('3','{json}')". The
        // JSON is the text after the first "','" up to the last two characters, which are "')".
        return JSON.parseObject(script.substring(script.indexOf("','") + 3, script.length() - 2)).getString("userId");
    }

    private static Intent jpush(String action) {
        // Notification id 7 and the app's package and category make the broadcast match the app's
        // own receiver.
        return new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .addCategory(app().getPackageName())
                .setPackage(app().getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> kept(String kind) {
        // Kinds used here are "appRecords" and "statistics"; each is read as a list of JSON
        // objects.
        return (List<JSONObject>) server.kept().get(kind);
    }

    private static JSONObject awaitPush(String key, Predicate<JSONObject> which) {
        // The entry is null until the first upload, so null is treated as not done.
        return await(() -> (JSONObject) ((Map<?, ?>) server.kept().get("pushTokens")).get(key), u -> u != null && which.test(u));
    }

    /** Activation records kept, once the one of this JVM's first start has arrived. */
    private static int activations() {
        // Activation records are the appRecords entries with type 3. The wait ends once at least
        // one has arrived.
        return await(() -> (int) kept("appRecords").stream().filter(r -> r.getIntValue("type") == 3).count(), n -> n > 0);
    }

    /** Moves the app's clock on, so its delayed posts run. */
    private static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for n kept statistics that match; all that match. */
    private static List<JSONObject> events(Predicate<JSONObject> which, int n) {
        // With n = 0 the first pass already satisfies the wait, so it returns what is there at
        // once.
        return await(() -> kept("statistics").stream().filter(which).collect(Collectors.toList()), l -> l.size() >= n);
    }

    private static List<Long> ids(List<JSONObject> events) {
        // Sorting makes the comparison independent of the order the events arrived in.
        return events.stream().map(e -> e.getLongValue("event_id")).sorted().collect(Collectors.toList());
    }

    private static NetworkInfo network(NetworkInfo.State state, int type, boolean available) {
        // The detailed state is taken from the state's name, so CONNECTED maps to CONNECTED. The
        // subtype is 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, available, state);
    }

    private static String logs() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // One line per log item, as "tag message", so a search can match either.
            all.append(item.tag).append(' ').append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static int count(String text, String part) {
        // Pattern.quote matters because parts contain regex characters such as '.' and '?'. The
        // limit -1 keeps trailing empty pieces. For example, "x,y," split on "," gives 3 pieces,
        // hence 2 occurrences.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
