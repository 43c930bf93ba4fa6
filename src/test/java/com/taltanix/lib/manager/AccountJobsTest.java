/*
 * Robolectric tests that drive the account jobs (SMS registration, phone and visitor login, auto
 * login, logout, password change, saved token) through JsToJava the way the game does. They also
 * reach the same paths through the manager classes and a BaseLogin subclass. Each test checks the
 * script sent back to JS, the cached user, and what the test server or the push and upload helpers
 * received. The @Before step drops any session and drains queued scripts and uploads, so a test
 * only sees its own output. A static counter gives every registration in the JVM a fresh phone
 * number.
 */
package com.taltanix.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.iqiyi.qilin.trans.QiLinTrans;
import com.orhanobut.logger.Logger;
import com.ralneria.by001.GameTestBase;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.bean.UserParams;
import com.taltanix.lib.iqiyi.IqiyiManager;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.BaseLogin;
import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.login.regisit.RequestListener;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.normal.NormalManager;
import com.taltanix.lib.utils.LogerAdapter;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;

public class AccountJobsTest extends GameTestBase {

    /**
     * Only newPhone increments this. Because it is static it keeps counting across tests in the
     * same JVM, so no registration reuses a number the server may still hold.
     */
    private static int phones;

    @Before
    public void loggedOut() {
        // Tests also call this in the middle, to drop the session while keeping the registered
        // account. It re-allows visitor login, which canVisitorLoginGivesTheServersAnswer turns
        // off. The idle lets pending async work finish before the captured scripts and uploads are
        // drained, so nothing from the previous step leaks into later assertions.
        AccountManager.getInstance().logOutwithOutNotifyPlat();
        server.setVisitorLoginAllowed(true);
        idle(50);
        Cocos2dxJavascriptJavaBridge.takeScripts();
        QiLinTrans.takeUploads();
    }

    private static String newPhone() {
        // The number is padded to four digits: the first call gives "13800000001". Past 9999 the
        // number would grow to twelve digits.
        return String.format("1380000%04d", ++phones);
    }

    private static User user() {
        return AccountManager.getInstance().getCurrentUser();
    }

    /** Registers through JsToJava as the game does; returns the RES_REGISIT script. */
    private static String register(String phone, String psw) {
        // Waiting for the '1' success first ensures the server has issued the code before
        // lastSmsCode reads it.
        JsToJava.sendRegisitCode(phone);
        script("onSuccess('1'");
        JsToJava.regisit(phone, psw, server.lastSmsCode(phone), "super");
        return script("onSuccess('2'");
    }

    private static String pushAlias() throws Exception {
        // The alias is read straight from the static field by reflection, so the tests can check
        // which alias a login set.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        return (String) alias.get(null);
    }

    /** What a listener of the code's own account paths got: a User, "ok" or a Throwable. */
    private static final class Result implements LoginResultLisenter, RequestListener {
        /**
         * Volatile, because the callbacks may run on another thread while await is polling.
         */
        volatile Object value;

        public void loginSuccess(User user) { value = user; }
        public void loginFailed(Throwable e) { value = e; }
        public void loginCancel() { value = "cancel"; }
        public void loginLoading(String msg) { }
        public void requestSuccess() { value = "ok"; }
        public void requestError(String error) { value = new Throwable(error); }

        /**
         * Polls up to 500 times with idle(20) between checks, and returns null if nothing arrives.
         * It clears value before returning, so one Result can serve two calls in a row, as the
         * sendLoginCode and visitor tests do.
         */
        Object await() {
            for (int i = 0; i < 500 && value == null; i++) {
                idle(20);
            }
            Object got = value;
            value = null;
            return got;
        }
    }

    // ---- one test a job, as the game calls it

    @Test
    public void registerWithTheSmsCodeKeepsTheNewUser() {
        String phone = newPhone();
        JsToJava.sendRegisitCode(phone);
        assertEquals("cc.Proxy.onSuccess('1','{\"msg\":\"发送成功\"}')", script("onSuccess('1'"));
        // "0" is a wrong code. The failure answer comes first, then the real code from the server
        // is used.
        JsToJava.regisit(phone, "pw", "0", "super");
        assertEquals("cc.Proxy.onFailed('2','验证码错误')", script("onFailed('2'"));
        JsToJava.regisit(phone, "pw", server.lastSmsCode(phone), "super");
        String answer = script("onSuccess('2'");
        User user = user();
        assertTrue(answer, answer.contains("\"account\":\"" + phone + "\"") && answer.contains(user.getAccessToken()));
        assertEquals("手机号", user.getThirdType());
        assertEquals(2, user.getType());
        assertFalse(user.isVisitor());
        assertEquals(user.getAccessToken(), AccountManager.getInstance().getSingleToken());
        assertEquals(JSON.toJSONString(user), JsToJava.getUserInfo());
        // A registration leaves exactly one "register" upload.
        assertEquals(List.of("register"), QiLinTrans.takeUploads());
    }

    @Test
    public void phoneLoginGivesTheUserOrTheFailure() throws Exception {
        String phone = newPhone();
        register(phone, "pw");
        loggedOut();
        // The wrong password must fail with code '6' and leave no login.
        JsToJava.phoneLogin(phone, "bad");
        assertEquals("cc.Proxy.onFailed('6','密码错误')", script("onFailed('6'"));
        assertFalse(AccountManager.isLogin());
        // A debug log adapter is added only around the good login, so its requests are logged. The
        // finally block clears it so later tests are not affected.
        Logger.addLogAdapter(new LogerAdapter(true));
        try {
            JsToJava.phoneLogin(phone, "pw");
            String answer = script("onSuccess('6'");
            assertTrue(answer, answer.contains("\"userId\":\"" + user().getUserId() + "\""));
        } finally {
            Logger.clearLogAdapters();
        }
        // A phone login gives type 1, whereas a registration and the bridge visitor login give
        // type 2.
        assertEquals(1, user().getType());
        assertEquals(user().getUserId(), pushAlias());
        // the debug log shows the requests, but neither the password nor a token
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString().contains("\"password\":\"***\""));
        assertFalse(log.toString().contains("\"password\":\"pw\""));
        assertFalse(log.toString().contains(AccountManager.getInstance().getSingleToken()));

        loggedOut();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login fails with the plain 'error' text and a toast instead
        // of reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        JsToJava.phoneLogin(phone, "pw");
        assertEquals("cc.Proxy.onFailed('6','error')", script("onFailed('6'"));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorLoginThroughThePluginIsAReportedNewVisitor() throws Exception {
        JsToJava.visitorLogin();
        String answer = script("onSuccess('3'");
        User user = user();
        assertTrue(answer, answer.contains("\"userId\":\"" + user.getUserId() + "\""));
        assertTrue(user.isVisitor());
        assertEquals("游客", user.getThirdType());
        assertEquals(2, user.getType());
        assertEquals(user.getUserId(), pushAlias());
        assertEquals(List.of("register"), QiLinTrans.takeUploads());
    }

    @Test
    public void canVisitorLoginGivesTheServersAnswer() {
        JsToJava.canVisitorLogin();
        assertEquals("cc.Proxy.onSuccess('19','{\"msg\":\"true\"}')", script("onSuccess('19'"));
        // Once the server forbids visitor login, both the check ('19') and the visitor login
        // itself ('3') report the server's message.
        server.setVisitorLoginAllowed(false);
        JsToJava.canVisitorLogin();
        assertEquals("cc.Proxy.onFailed('19','暂不支持游客登录')", script("onFailed('19'"));
        JsToJava.visitorLogin();
        assertEquals("cc.Proxy.onFailed('3','暂不支持游客登录')", script("onFailed('3'"));
    }

    @Test
    public void autoLoginRefreshesTheStoredLogin() {
        // With no stored login, autoLogin sends no script at all within the idled second.
        JsToJava.autoLogin();
        idle(1000);
        assertTrue(Cocos2dxJavascriptJavaBridge.takeScripts().isEmpty());

        JsToJava.visitorLogin();
        script("onSuccess('3'");
        User before = user();
        // After a visitor login, autoLogin answers with code '21' and a new access token. It keeps
        // the same user id, type and third type.
        JsToJava.autoLogin();
        String answer = script("onSuccess('21'");
        User after = user();
        assertNotEquals(before.getAccessToken(), after.getAccessToken());
        assertTrue(answer, answer.contains(after.getAccessToken()));
        assertEquals(before.getUserId(), after.getUserId());
        assertTrue(after.isVisitor());
        assertEquals(before.getType(), after.getType());
        assertEquals("游客", after.getThirdType());
        assertEquals(after.getAccessToken(), AccountManager.getInstance().getSingleToken());
    }

    @Test
    public void logOutEndsTheSessionAndKicksOut() {
        // Logging out while not logged in still reports success.
        JsToJava.logOut();
        assertEquals("cc.Proxy.onSuccess('13','{\"msg\":\"退出登录成功\"}')", script("onSuccess('13'"));

        register(newPhone(), "pw");
        String access = user().getAccessToken();
        JsToJava.logOut();
        // kickOut may already be part of the text awaited for onSuccess('13'), or may come
        // separately. This check lets both orders pass.
        if (!awaitScript("onSuccess('13'").contains("cc.Proxy.kickOut()")) {
            script("cc.Proxy.kickOut()");
        }
        assertEquals("", JsToJava.getUserInfo());
        assertEquals("", AccountManager.getInstance().getSingleToken());
        // the server no longer takes the old session
        JsToJava.saveToken(access);
        JsToJava.queryUserReceiveInfo();
        assertEquals("cc.Proxy.onFailed('7','请先登录')", script("onFailed('7'"));
    }

    @Test
    public void updatePswChangesThePasswordOnTheServer() {
        String phone = newPhone();
        register(phone, "old");
        loggedOut();
        JsToJava.sendUpdatePswCode(phone);
        // Sending the code for a password change answers with code '10', and the change itself
        // answers with '9'.
        assertEquals("cc.Proxy.onSuccess('10','{\"msg\":\"发送成功\"}')", script("onSuccess('10'"));
        JsToJava.updatePsw(phone, "new", server.lastSmsCode(phone));
        assertEquals("cc.Proxy.onSuccess('9','{\"msg\":\"修改成功\"}')", script("onSuccess('9'"));
        JsToJava.phoneLogin(phone, "old");
        // script waits for this exact failure, so the old password must be refused after the
        // change.
        script("onFailed('6','密码错误')");
        JsToJava.phoneLogin(phone, "new");
        script("onSuccess('6'");
    }

    @Test
    public void savedTokenIsSentAsAuthorization() {
        assertEquals("", JsToJava.getUserInfo());
        register(newPhone(), "pw");
        String access = user().getAccessToken();
        // A stale token is refused and the real one accepted, so whatever saveToken holds is what
        // the request sends.
        JsToJava.saveToken("stale");
        JsToJava.queryUserReceiveInfo();
        assertEquals("cc.Proxy.onFailed('7','请先登录')", script("onFailed('7'"));
        JsToJava.saveToken(access);
        JsToJava.queryUserReceiveInfo();
        script("onSuccess('7'");
    }

    // ---- the same account paths reached from code

    @Test
    public void sendLoginCodeNeedsARegisteredPhone() {
        String phone = newPhone();
        Result result = new Result();
        LoginManager.getInstance().sendLoginCode(phone, result);
        // An unregistered phone is refused. Once registered, a new code is issued that differs
        // from the registration code.
        assertEquals("该手机号未注册", ((Throwable) result.await()).getMessage());
        register(phone, "pw");
        String registerCode = server.lastSmsCode(phone);
        LoginManager.getInstance().sendLoginCode(phone, result);
        assertEquals("ok", result.await());
        assertNotEquals(registerCode, server.lastSmsCode(phone));
    }

    @Test
    public void thirdPlatVisitorLoginKeepsTheDevicesVisitor() {
        Result result = new Result();
        ThirdPlatLoginManager.getInstance().visitorLogin(result);
        User first = (User) result.await();
        assertTrue(first.isVisitor());
        assertEquals("游客", first.getThirdType());
        // Through ThirdPlatLoginManager the visitor gets type 1, unlike the bridge visitor login.
        assertEquals(1, first.getType());
        assertEquals(first.getUserId(), user().getUserId());
        ThirdPlatLoginManager.getInstance().visitorLogin(result);
        // A second visitor login on the same device returns the same user id.
        assertEquals(first.getUserId(), ((User) result.await()).getUserId());
    }

    @Test
    public void loginAndRegisterEventsBecomeAppRecordAndStatistics() {
        String phone = newPhone();
        register(phone, "pw");
        String userId = user().getUserId();
        loggedOut();
        JsToJava.phoneLogin(phone, "pw");
        script("onSuccess('6'");
        // without a city the statistics event waits 2 s on the main looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This gives the delayed posts time to reach the test server before its kept data is read.
        idle(500);
        String records = server.kept().get("appRecords").toString();
        String stats = server.kept().get("statistics").toString();
        // The app records must hold both a type 2 entry (the registration) and a type 1 entry (the
        // login).
        assertTrue(records, records.contains("\"type\":2") && records.contains("\"type\":1"));
        // Both field orders are accepted. [^}]* keeps event_id and user_id inside the same JSON
        // object.
        assertTrue(stats, stats.matches("(?s).*\"event_id\":3400010103[^}]*\"user_id\":" + userId + ".*")
                || stats.matches("(?s).*\"user_id\":" + userId + "[^}]*\"event_id\":3400010103.*"));
        assertTrue(stats, stats.matches("(?s).*\"event_id\":3400000009[^}]*\"user_id\":" + userId + ".*")
                || stats.matches("(?s).*\"user_id\":" + userId + "[^}]*\"event_id\":3400000009.*"));
    }

    // ---- the rules the jobs rest on

    @Test
    public void visitorTokenIsCarriedIntoRegisterOnlyForAVisitor() {
        JsToJava.visitorLogin();
        script("onSuccess('3'");
        String visitorId = user().getUserId();
        // Registering while logged in as a visitor keeps the visitor's user id. Registering again
        // as a non-visitor creates a new user.
        register(newPhone(), "pw");
        assertEquals(visitorId, user().getUserId());
        assertFalse(user().isVisitor());
        register(newPhone(), "pw");
        assertNotEquals(visitorId, user().getUserId());
    }

    @Test
    public void frozenAccountLogsInOnlyAfterThePasswordCheck() {
        String phone = newPhone();
        register(phone, "pw");
        loggedOut();
        // With the account frozen, a plain phone login is refused with the frozen message.
        server.freeze(phone, null, null);
        JsToJava.phoneLogin(phone, "pw");
        assertEquals("cc.Proxy.onFailed('6','账号已冻结,请验证密码')", script("onFailed('6'"));
        assertFalse(AccountManager.isLogin());

        // with the frozen flag, loginAccess asks JS for the password and sends the one JS gives
        UserParams params = new UserParams();
        params.setPhone(phone);
        params.setPassword("pw");
        // The token is fetched straight from the login endpoint with a blocking call, to feed
        // loginAccess below.
        String token = ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .login(params).toBlocking().first().data;
        JsToJava.thirdSdkAccountLogin();
        idle(100);
        Result result = new Result();
        // A BaseLogin with empty login and loginCancel exists only to call loginAccess with the
        // frozen flag set and the phone.
        new BaseLogin(result) {
            public void login() { }
            public void loginCancel() { }
        }.loginAccess(token, 1, "手机号", true, phone);
        // loginAccess asks JS through onIsFrozen. Each frozenVerify answer then goes to the
        // listener: a wrong password as a failure, the right one as the logged-in user.
        script("cc.Proxy.onIsFrozen()");
        JsToJava.frozenVerify("bad");
        assertEquals("密码错误", ((Throwable) result.await()).getMessage());
        JsToJava.frozenVerify("pw");
        assertEquals(phone, ((User) result.await()).getAccount());
        assertTrue(AccountManager.isLogin());
    }

    @Test
    public void failedTokenRefreshIsLoginFailed() {
        JsToJava.visitorLogin();
        script("onSuccess('3'");
        User stale = user();
        JsToJava.autoLogin();
        script("onSuccess('21'");
        // Putting back the user whose token the refresh replaced makes the next refresh fail with
        // '登录失败'.
        AccountManager.getInstance().setCurrentUser(stale);
        JsToJava.autoLogin();
        assertEquals("cc.Proxy.onFailed('21','登录失败')", script("onFailed('21'"));
    }

    /** After a login the promo on the clipboard is reported; the user's token goes to the platform's host alone. */
    @Test
    public void loginReportsTheClipboardPromo() throws Exception {
        List<String> wall = new CopyOnWriteArrayList<>();
        // A loopback server on a free port records each request body and answers code 200.
        HttpServer scoreWall = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        scoreWall.createContext("/", ex -> {
            wall.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        scoreWall.start();
        String path = ":" + scoreWall.getAddress().getPort() + "/wall";
        // clipText is reset by reflection each round, so each login reads the new clipboard rather
        // than a remembered one.
        Field text = NormalManager.class.getDeclaredField("clipText");
        text.setAccessible(true);
        String token = null;
        try {
            // a key with no value, an address on another host, a token or a sign with no address
            for (String clip : new String[]{"token&sign=S1&redirect_uri=" + URLEncoder.encode("http://127.0.0.1" + path, "UTF-8"),
                    "sign=S2&redirect_uri=" + URLEncoder.encode("http://localhost" + path, "UTF-8"), "token=T&sign=S3", "sign=S4"}) {
                loggedOut();
                // The Promo preferences are cleared so that a report made in an earlier round does
                // not affect this one.
                app().getSharedPreferences("Promo", Context.MODE_PRIVATE).edit().clear().commit();
                text.set(IqiyiManager.getInstance(), "");
                ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", clip));
                register(newPhone(), "pw");
                // Only the first round's token is kept, since the single wall request must carry
                // it.
                token = token == null ? AccountManager.getInstance().getSingleToken() : token;
                // the rest of the login goes on
                assertEquals(clip, List.of("register"), QiLinTrans.takeUploads());
                idle(300);
            }
            // Across all four clips only one request arrives, carrying sign S1 and the first
            // login's token.
            assertEquals(1, wall.size());
            assertEquals("S1", JSON.parseObject(wall.get(0)).getString("sign"));
            assertEquals(token, JSON.parseObject(wall.get(0)).getString("tToken"));
        } finally {
            scoreWall.stop(0);
        }
    }

    @Test
    public void registerAnswerWithoutRequestTokenFails() throws Exception {
        HttpServer answer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The server answers a success-shaped body whose data holds no token.
        answer.createContext("/", ex -> {
            byte[] body = "{\"error\":false,\"code\":200,\"message\":\"\",\"data\":{\"type\":2}}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        answer.start();
        String uic = Constants.BASIC_UIC_URL;
        // BASIC_UIC_URL is a mutable static. It is restored in finally so later tests reach the
        // usual server.
        Constants.BASIC_UIC_URL = "http://127.0.0.1:" + answer.getAddress().getPort() + "/member/";
        try {
            JsToJava.regisit(newPhone(), "pw", "1234", "super");
            assertEquals("cc.Proxy.onFailed('2','注册失败')", script("onFailed('2'"));
        } finally {
            Constants.BASIC_UIC_URL = uic;
            answer.stop(0);
        }
        // A registration without a token must leave no login behind.
        assertFalse(AccountManager.isLogin());
    }
}
