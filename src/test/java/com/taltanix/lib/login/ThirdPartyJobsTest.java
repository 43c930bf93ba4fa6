/*
 * Drives the game's QQ, WeChat and WeChat-pay jobs end to end through JsToJava, feeds back answers
 * the way each app delivers them, and reads the JavaScript callbacks the game receives. Helpers
 * build WeChat Resp or Req bundles and start an entry activity with them, hand QQ results to
 * AppActivity as an activity result, and parse the JSON out of onSuccess scripts. One test covers
 * each job, and the later tests check the answer codes, pending logins and share routing. The last
 * two tests swap ThirdPartyManager's WeChat API for a proxy that records requests.
 */
package com.taltanix.lib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.by001.GameTestBase;
import com.ralneria.by001.wxapi.WXEntryActivity;
import com.ralneria.by001.wxapi.WXPayEntryActivity;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.constant.BaseTaltaNixEvent;
import com.taltanix.lib.net.RxBus;

import org.cocos2dx.javascript.LaunchActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Subscription;

/**
 * QQ and WeChat jobs as the game calls them. QQ answers come back as AppActivity's activity
 * result; WeChat answers as the intent WeChat sends to the entry activity.
 */
public class ThirdPartyJobsTest extends GameTestBase {

    // ---------------------------------------------------------------- helpers

    /** Delivers a WeChat answer (a Resp or Req bundle) to an entry activity as WeChat sends it. */
    private static Activity wx(Class<? extends Activity> entry, Bundle answer) {
        // The checksum extra is computed from this content, this sdk value and the package name
        // below, so the three must change together.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = 638058496;
        Intent intent = new Intent(app(), entry).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the SDK's own checksum of the message, as WeChat computes it
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // setup takes the entry activity through create, start and resume, so it handles the
        // intent right away; the short idle lets whatever it posts to the main looper run.
        Activity activity = Robolectric.buildActivity(entry, intent).setup().get();
        idle(50);
        return activity;
    }

    private static Bundle auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        // toBundle writes the response fields under the SDK's keys, and putExtras in wx copies
        // them into the intent.
        resp.toBundle(b);
        return b;
    }

    private static Activity wxAuth(int errCode, String code) {
        return wx(WXEntryActivity.class, auth(errCode, code));
    }

    /** The QQ app's activity result handed to the game activity. */
    private void qq(int resultCode, Intent data) {
        // The result goes through AppActivity.onActivityResult with the request code that the
        // game's QQ handling answers to.
        shadowOf(game).callOnActivityResult(11101, resultCode, data);
    }

    private static Intent qqSignIn(String openId, String nick) {
        // A successful sign-in; loginAnswerCodes shows that a result without "ret" is treated as a
        // cancel, so that extra must be present.
        return new Intent().putExtra("ret", 0).putExtra("openid", openId)
                .putExtra("access_token", "at-" + openId).putExtra("expires_in", "7776000")
                .putExtra("nickname", nick).putExtra("figureurl_qq_2", "http://q/" + nick + ".png");
    }

    private static JSONObject answer(String prefix) {
        String s = script(prefix);
        // A script is the prefix, then the JSON, then two closing characters: for
        // cc.Proxy.onSuccess('25','{"a":1}') with the prefix cc.Proxy.onSuccess('25',' the cut
        // leaves {"a":1}.
        String json = s.substring(prefix.length(), s.length() - 2);
        return JSON.parseObject(json);
    }

    private static JSONObject success(int type) {
        return answer("cc.Proxy.onSuccess('" + type + "','");
    }

    /**
     * Entry activities in other flavour packages; wxEntryActivities checks that each one completes
     * a WeChat login just as the main one does.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] FLAVOR_COPIES = new Class[]{
            com.ralneria.by001.bd.wxapi.WXEntryActivity.class,
            com.ralneria.by001.huawei.wxapi.WXEntryActivity.class,
            com.ralneria.by001.jinli.wxapi.WXEntryActivity.class,
            com.ralneria.by001.nearme.gamecenter.wxapi.WXEntryActivity.class,
            com.ralneria.by001.qihoo.wxapi.WXEntryActivity.class,
            com.ralneria.by001.vivo.wxapi.WXEntryActivity.class};

    private static Bundle shareResp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return b;
    }

    /** A 200x300 image of noise (which compresses badly) in a file. */
    private static String image() throws Exception {
        // The fixed seed gives the same noise on every run, and ORing in 0xff000000 gives each
        // pixel full alpha.
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        // The file is written to the app's cache dir, and share JSON passes this path as
        // contentUrl.
        File file = new File(app().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String visitor() {
        // Logs in as a visitor first; the bind tests compare the bound user's id with the one
        // returned here.
        JsToJava.visitorLogin();
        return success(JsToJava.RES_VISITOR_LOGIN).getString("userId");
    }

    // ---------------------------------------------------------------- one test a job

    @Test
    public void qqLogin() {
        JsToJava.qqLogin();
        // The QQ answer is delivered after the login call, while that login is still pending.
        qq(Activity.RESULT_OK, qqSignIn("QQ_LOGIN", "Nick"));
        JSONObject user = success(JsToJava.RES_QQ_LOGIN);
        assertEquals("QQ", user.getString("thirdType"));
        assertEquals("Nick", user.getString("nickName"));
        assertEquals(2, user.getIntValue("type"));
    }

    @Test
    public void wxLogin() {
        JsToJava.wxLogin();
        // Without WeChat the login reports at once that it is not installed, yet the WeChat answer
        // delivered next still completes it as a success.
        script("cc.Proxy.onFailed('5','手机未安装微信')");
        Activity entry = wxAuth(BaseResp.ErrCode.ERR_OK, "code-login");
        JSONObject user = success(JsToJava.RES_WEI_XIN_LOGIN);
        assertEquals("微信", user.getString("thirdType"));
        // The entry activity finishes itself after passing the answer on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void bindToWX() {
        String visitorId = visitor();
        JsToJava.bindToWX();
        // WeChat is not installed: the bind fails at once
        script("cc.Proxy.onFailed('" + JsToJava.RES_WX_BIND + "','获取微信openid失败')");
        wxAuth(BaseResp.ErrCode.ERR_OK, "code-bind");
        JSONObject user = success(JsToJava.RES_WX_BIND);
        // The bound account keeps the visitor's userId and is no longer marked as a visitor.
        assertEquals(visitorId, user.getString("userId"));
        assertFalse(user.getBooleanValue("visitor"));
        // Binding the same code again is answered with status 1, and the code comes back as
        // openId.
        JsToJava.bindToWX();
        script("获取微信openid失败");
        wxAuth(BaseResp.ErrCode.ERR_OK, "code-bind");
        JSONObject bound = success(JsToJava.RES_WX_BIND);
        assertEquals(1, bound.getIntValue("status"));
        assertEquals("code-bind", bound.getString("openId"));
    }

    @Test
    public void bindToQQ() {
        String visitorId = visitor();
        JsToJava.bindToQQ();
        qq(Activity.RESULT_OK, qqSignIn("QQ_BIND", "Binder"));
        JSONObject user = success(JsToJava.RES_QQ_BIND);
        assertEquals(visitorId, user.getString("userId"));
        assertEquals("Binder", user.getString("nickName"));
        JsToJava.bindToQQ();
        qq(Activity.RESULT_OK, qqSignIn("QQ_BIND", "Binder"));
        JSONObject bound = success(JsToJava.RES_QQ_BIND);
        assertEquals(1, bound.getIntValue("status"));
        assertEquals("QQ_BIND", bound.getString("openId"));
        assertEquals("http://q/Binder.png", bound.getString("headImg"));
        JsToJava.bindToQQ();
        // A cancelled QQ result makes the bind fail.
        qq(Activity.RESULT_CANCELED, new Intent());
        script("cc.Proxy.onFailed('" + JsToJava.RES_QQ_BIND + "','获取QQ信息失败')");
    }

    @Test
    public void loginByOpenId() {
        String visitorId = visitor();
        JsToJava.wxLoginByOpenId("code-open");
        JSONObject wxUser = success(JsToJava.RES_WX_LOGIN_BY_OPEN_ID);
        // Logging in by openId replaces the visitor with a different user, so a fresh visitor is
        // made before the QQ case.
        assertNotEquals(visitorId, wxUser.getString("userId"));
        assertEquals("微信", wxUser.getString("thirdType"));
        visitorId = visitor();
        JsToJava.qqLoginByOpenId("http://q/h.png", "Opener", "QQ_OPEN");
        JSONObject qqUser = success(JsToJava.RES_QQ_LOGIN_BY_OPEN_ID);
        assertNotEquals(visitorId, qqUser.getString("userId"));
        assertEquals("Opener", qqUser.getString("nickName"));
    }

    @Test
    public void share() throws Exception {
        // An empty JSON string makes the share fail at once.
        JsToJava.share("");
        script("cc.Proxy.onFailed('25','分享失败')");
        // Platform 1 with content type 1 shares the image file through WeChat, and the answer
        // comes back through the entry activity.
        JsToJava.share("{\"sharePlat\":1,\"shareContentType\":1,\"contentUrl\":\"" + image() + "\"}");
        wx(WXEntryActivity.class, shareResp(BaseResp.ErrCode.ERR_OK));
        script("cc.Proxy.onSuccess('25'");
        // Platform 3 with content type 2 shares a link through QQ, and the answer comes back as an
        // activity result.
        JsToJava.share("{\"sharePlat\":3,\"shareContentType\":2,\"title\":\"t\",\"contentUrl\":\"http://x\"}");
        qq(Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        script("cc.Proxy.onSuccess('25'");
    }

    @Test
    public void wxEntryActivities() {
        LaunchFromWX.Req launch = new LaunchFromWX.Req();
        Bundle b = new Bundle();
        launch.toBundle(b);
        // A launch request from WeChat opens LaunchActivity, and the entry activity finishes.
        Activity entry = wx(WXEntryActivity.class, b);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        for (Class<? extends Activity> copy : FLAVOR_COPIES) {
            // Each copy gets its own pending login, so every login is answered exactly once.
            JsToJava.wxLogin();
            wx(copy, auth(BaseResp.ErrCode.ERR_OK, "code-" + copy.getName()));
            success(JsToJava.RES_WEI_XIN_LOGIN);
        }
    }

    @Test
    public void wxPayEntryPostsEventType3() {
        final List<int[]> events = new ArrayList<>();
        // Collects the type and result of each BaseTaltaNixEvent posted on the bus while the pay
        // answers are delivered.
        Subscription sub = RxBus.getInstance()
                .toObservable(BaseTaltaNixEvent.class)
                .subscribe(e -> events.add(new int[]{e.getType(), e.getResult()}));
        // Pairs of errCode and expected result: OK gives 1, user cancel gives 3, and auth denied
        // and the generic error both give 2.
        int[][] cases = {{BaseResp.ErrCode.ERR_OK, 1}, {BaseResp.ErrCode.ERR_AUTH_DENIED, 2},
                {BaseResp.ErrCode.ERR_USER_CANCEL, 3}, {BaseResp.ErrCode.ERR_COMM, 2}};
        for (int[] c : cases) {
            PayResp resp = new PayResp();
            resp.errCode = c[0];
            Bundle b = new Bundle();
            resp.toBundle(b);
            Activity entry = wx(WXPayEntryActivity.class, b);
            assertTrue(entry.isFinishing());
        }
        // Unsubscribing before the checks stops later events from joining the list.
        sub.unsubscribe();
        assertEquals(cases.length, events.size());
        for (int i = 0; i < cases.length; i++) {
            // Every pay answer is posted with type 3, in the order the answers were delivered.
            assertEquals(3, events.get(i)[0]);
            assertEquals(cases[i][1], events.get(i)[1]);
        }
    }

    // ---------------------------------------------------------------- rules

    private static void none(String text) {
        // Waits 500 ms, then checks every script taken after that wait for the text.
        idle(500);
        for (String script : Cocos2dxJavascriptJavaBridge.takeScripts()) {
            assertFalse(script, script.contains(text));
        }
    }

    /** WeChat's and QQ's answer codes: which of the game's callbacks each one reaches. */
    @Test
    public void loginAnswerCodes() {
        // The leading space in the cancel text is part of what the game receives; auth denied and
        // send failure share one message.
        Object[][] wxCases = {{BaseResp.ErrCode.ERR_USER_CANCEL, " 取消"},
                {BaseResp.ErrCode.ERR_AUTH_DENIED, "登录失败"}, {BaseResp.ErrCode.ERR_SENT_FAILED, "登录失败"}};
        for (Object[] c : wxCases) {
            JsToJava.wxLogin();
            // Each login first reports that WeChat is missing, and the answer that follows decides
            // the second callback.
            script("手机未安装微信");
            // A failed auth carries no code.
            wxAuth((Integer) c[0], null);
            script("cc.Proxy.onFailed('5','" + c[1] + "')");
        }
        // A cancelled result, an OK result with no data and an OK result without "ret" all reach
        // the QQ cancel callback.
        Object[][] qqCases = {{Activity.RESULT_CANCELED, new Intent()}, {Activity.RESULT_OK, null},
                {Activity.RESULT_OK, new Intent().putExtra("openid", "no-ret")}};
        for (Object[] c : qqCases) {
            JsToJava.qqLogin();
            qq((Integer) c[0], (Intent) c[1]);
            script("cc.Proxy.onFailed('4',' 取消')");
        }
    }

    @Test
    public void shareAnswerCodes() {
        // Platform 2 goes to WeChat, and its answer arrives through the vivo copy of the entry
        // activity.
        String wxShare = "{\"sharePlat\":2,\"shareContentType\":2,\"contentUrl\":\"http://x\"}";
        Object[][] wxCases = {{BaseResp.ErrCode.ERR_USER_CANCEL, "onFailed('25','取消分享')"},
                {BaseResp.ErrCode.ERR_AUTH_DENIED, "onFailed('25','分享失败')"},
                {BaseResp.ErrCode.ERR_UNSUPPORT, "onFailed('25','分享失败')"}};
        for (Object[] c : wxCases) {
            JsToJava.share(wxShare);
            wx(com.ralneria.by001.vivo.wxapi.WXEntryActivity.class, shareResp((Integer) c[0]));
            script((String) c[1]);
        }
        String qqShare = "{\"sharePlat\":4,\"shareContentType\":2,\"contentUrl\":\"http://x\"}";
        JsToJava.share(qqShare);
        // A QQ cancel maps to the same cancel text as WeChat, while an OK result with no extras
        // fails with a message of its own.
        qq(Activity.RESULT_CANCELED, null);
        script("onFailed('25','取消分享')");
        JsToJava.share(qqShare);
        qq(Activity.RESULT_OK, new Intent());
        script("onFailed('25','QQ returned no answer");
    }

    /** Each answer reaches only the login pending when it arrives, and clears it. */
    @Test
    public void pendingLoginCleared() {
        JsToJava.wxLogin();
        wxAuth(BaseResp.ErrCode.ERR_OK, "code-once");
        success(JsToJava.RES_WEI_XIN_LOGIN);
        // A second WeChat answer with no login pending produces no type 5 callback.
        wxAuth(BaseResp.ErrCode.ERR_OK, "code-twice");
        none("'5'");
        JsToJava.wxLogin();
        script("手机未安装微信");
        // A QQ answer arriving while the WeChat login is pending clears that login, so the late
        // WeChat answer is dropped.
        qq(Activity.RESULT_CANCELED, null);
        wxAuth(BaseResp.ErrCode.ERR_OK, "code-late");
        none("'5'");
    }

    /** WeChat as if installed: every request the app sends to it is kept. */
    private static List<BaseReq> weChatInstalled() throws Exception {
        final List<BaseReq> sent = new ArrayList<>();
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // The field on the ThirdPartyManager singleton is replaced by reflection, so the game's
        // next WeChat calls reach the proxy.
        Field field = ThirdPartyManager.class.getDeclaredField("mWeiXinApi");
        field.setAccessible(true);
        field.set(ThirdPartyManager.getInstance(), api);
        return sent;
    }

    private static SendMessageToWX.Req shared(List<BaseReq> sent) {
        // Polls up to 300 times at 20 ms each, roughly six seconds, then expects exactly one
        // request and removes it, which leaves the list empty for the next case.
        for (int i = 0; i < 300 && sent.isEmpty(); i++) {
            idle(20);
        }
        assertEquals(1, sent.size());
        return (SendMessageToWX.Req) sent.remove(0);
    }

    /** Platforms 1 and 2 go to WeChat (session, timeline), 3 and 4 to QQ. */
    @Test
    public void shareHandlerByPlatform() throws Exception {
        List<BaseReq> sent = weChatInstalled();
        // Each pair is a platform and its expected WeChat scene; -1 marks a QQ platform, for which
        // nothing may reach WeChat.
        int[][] cases = {{1, SendMessageToWX.Req.WXSceneSession}, {3, -1}, {2, SendMessageToWX.Req.WXSceneTimeline}, {4, -1}};
        for (int[] c : cases) {
            JsToJava.share("{\"sharePlat\":" + c[0] + ",\"shareContentType\":2,\"title\":\"T\",\"contentUrl\":\"http://page\","
                    + "\"iconUrl\":\"" + server.url() + "/icon/share.png\"}");
            if (c[1] < 0) {
                qq(Activity.RESULT_OK, new Intent().putExtra("ret", 0));
                script("cc.Proxy.onSuccess('25'");
                assertTrue(sent.isEmpty());
            } else {
                SendMessageToWX.Req req = shared(sent);
                assertEquals(c[1], req.scene);
                assertEquals("http://page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                assertEquals("T", req.message.title);
                byte[] thumb = req.message.thumbData;
                // Bytes 1 to 3 of a PNG file spell "PNG", so this shows the thumbnail is PNG data.
                assertEquals("PNG", new String(thumb, 1, 3, StandardCharsets.US_ASCII));
            }
        }
    }

    /** The image's thumbnail is a tenth of the screen; over 32 KB as PNG it goes JPEG until it fits. */
    @Test
    public void thumbnailSizeRule() throws Exception {
        List<BaseReq> sent = weChatInstalled();
        String json = "{\"sharePlat\":1,\"shareContentType\":1,\"contentUrl\":\"" + image() + "\"}";
        for (String screen : new String[]{"w320dp-h470dp", "w1080dp-h1920dp"}) {
            // At mdpi one dp is one pixel, so the screens are 320x470 and 1080x1920 px and the
            // thumbnails are 32x47 and 108x192.
            RuntimeEnvironment.setQualifiers(screen + "-mdpi");
            DisplayMetrics metrics = app().getResources().getDisplayMetrics();
            JsToJava.share(json);
            byte[] thumb = shared(sent).message.thumbData;
            Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
            assertEquals(metrics.widthPixels / 10, decoded.getWidth());
            assertEquals(metrics.heightPixels / 10, decoded.getHeight());
            boolean small = metrics.widthPixels < 500;
            // The small screen's thumbnail stays PNG, with first byte 0x89; the large one's noise
            // goes over 32 KB as PNG, so it becomes JPEG, with first byte 0xFF.
            assertEquals(small ? 0x89 : 0xFF, thumb[0] & 0xFF);
            // Whatever the format, the thumbnail must fit in 32 KB.
            assertTrue(thumb.length <= 32 * 1024);
        }
    }
}
