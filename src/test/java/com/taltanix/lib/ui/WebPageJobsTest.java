/*
 * Tests the web-page screen GameH5Act and the customer-service entry as the game reaches them
 * through JsToJava. Each test opens a page from the local server and finds the WebView as the view
 * placed before the floating menu. It then takes the interface object registered under
 * BaseWebAct.JS_INTERFACE_NAME and calls it as the page's script would. The recharge tests go from
 * that interface to PayAct and back and read the outcome through gameBack. The service tests read
 * what was handed to Unicorn's user info.
 */
package com.taltanix.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.ralneria.by001.GameTestBase;
import com.taltanix.lib.Core;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.core.R;
import com.taltanix.lib.manager.DeviceInfoManager;
import com.taltanix.lib.pay.AppJsInterfaceCaller;
import com.taltanix.lib.ui.base.BaseWebAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** issue 9: openWebUrl (GameH5Act and its JS interface) and openCSPage. */
public class WebPageJobsTest extends GameTestBase {

    /**
     * Idles before and after picking up the screen so the start request and the page setup can
     * both run.
     */
    private static GameH5Act page(String path) {
        JsToJava.openWebUrl(server.url() + path);
        idle(100);
        GameH5Act page = (GameH5Act) open(GameH5Act.class);
        idle(100);
        return page;
    }

    private static WebView web(GameH5Act page) {
        // The WebView is not found by id: it is the first child of the float menu's parent, so the
        // layout must keep it first.
        return (WebView) ((ViewGroup) page.findViewById(R.id.float_menu).getParent()).getChildAt(0);
    }

    private static AppJsInterfaceCaller js(GameH5Act page) {
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, so the
        // test can call the interface directly.
        return (AppJsInterfaceCaller) shadowOf(web(page)).getJavascriptInterface(BaseWebAct.JS_INTERFACE_NAME);
    }

    /**
     * Logs in as a visitor and waits for its success script, so user data exists for later calls.
     */
    private static void login() {
        JsToJava.visitorLogin();
        script("onSuccess('3'");
    }

    @Test
    public void openWebUrlShowsThePageInLandscapeWithItsJsInterface() {
        GameH5Act page = page("/h5/game.html");
        assertEquals(server.url() + "/h5/game.html", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertNotNull(js(page));
        // The loading layer starts visible and stays so until progress reaches 100.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void urlsHoldingVerticalRunInPortrait() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page("/h5/vertical.html").getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                page("/h5/game.html?mode=vertical").getRequestedOrientation());
    }

    @Test
    public void loadingLayerHidesAtOneHundredAndComesBackOnTheNextLoad() {
        GameH5Act page = page("/h5/game.html");
        WebView web = web(page);
        View loading = page.findViewById(R.id.ll_loading);
        // Progress is fed straight to the chrome client: 99 keeps the layer, 100 hides it, and a
        // later 10 shows it again for the next load.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 99);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, loading.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void floatingMenuOpensClosesAndGoesBackThroughTheHistoryBeforeClosing() {
        GameH5Act page = page("/h5/game.html");
        WebView web = web(page);
        ViewGroup menu = page.findViewById(R.id.float_menu);
        // Closed, the menu holds only its toggle; one tap adds two buttons (back at 1, close at
        // 2), and a second tap removes them.
        assertEquals(1, menu.getChildCount());
        menu.getChildAt(0).performClick();
        assertEquals(3, menu.getChildCount());
        for (int i = 1; i < 3; i++) {
            View button = menu.getChildAt(i);
            // Each added button must be shown, laid out with a width, and have a drawable
            // background.
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getBackground().getIntrinsicWidth() > 0);
        }
        menu.getChildAt(0).performClick();
        assertEquals(1, menu.getChildCount());

        // a link followed in the page stays in it; back then goes to the previous page, and the screen stays
        String link = server.url() + "/h5/vertical.html";
        // True means the client loaded the link itself in this WebView instead of leaving the
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Two history entries let the first back tap go back in the page; the next back tap
        // finishes the screen.
        shadowOf(web).pushEntryToHistory(server.url() + "/h5/game.html");
        shadowOf(web).pushEntryToHistory(link);
        // The menu was closed above, so it is opened again before back at index 1 is tapped.
        menu.getChildAt(0).performClick();
        menu.getChildAt(1).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        menu.getChildAt(1).performClick();
        assertTrue(page.isFinishing());

        // On a fresh page, close at index 2 finishes the screen at once, without going through
        // history.
        GameH5Act other = page("/h5/game.html");
        ViewGroup otherMenu = other.findViewById(R.id.float_menu);
        otherMenu.getChildAt(0).performClick();
        otherMenu.getChildAt(2).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void jsInterfaceGivesUserAndProductDataAndDrivesTheScreen() throws Exception {
        login();
        // The bridge's user info is the reference: the page sees userId, nickName as userName and
        // accessToken as userToken.
        JSONObject user = JSON.parseObject(JsToJava.getUserInfo());
        GameH5Act page = page("/h5/game.html");
        AppJsInterfaceCaller js = js(page);
        JSONObject data = JSON.parseObject(js.getUserData());
        assertEquals(user.getString("userId"), data.getString("userId"));
        assertEquals(user.getString("nickName"), data.getString("userName"));
        assertEquals(user.getString("accessToken"), data.getString("userToken"));
        JSONObject product = JSON.parseObject(js.getProductData());
        // server is the host and port without the scheme, cut from server.url().
        assertEquals(server.url().substring("http://".length()), product.getString("server"));
        assertEquals(Core.getInstance().getChannelId(), product.getString("appChannel"));
        assertEquals(Core.getInstance().getDeviceId(), product.getString("uuid"));
        // Before any recharge both gameBack fields are 0.
        assertEquals("{\"GameRechangeSuccess\":0,\"GameRechargeState\":0}", js.gameBack());

        js.idleTimerDisabled();
        // idleTimerDisabled must leave FLAG_KEEP_SCREEN_ON set on the window.
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        js.backHome();
        assertTrue(page.isFinishing());
        page = page("/h5/game.html");
        // the page calls on the web bridge's thread; the screen closes on the main thread
        Thread bridge = new Thread(js(page)::closeLoaderWindows);
        bridge.start();
        bridge.join();
        // Right after the join the screen is not yet finishing because the close was posted;
        // idling the main looper runs it.
        assertFalse(page.isFinishing());
        idle(50);
        assertTrue(page.isFinishing());
    }

    /** Runs gameRecharge from the page up to the pay screen, then lets the test act on it. */
    private static PayAct recharge(AppJsInterfaceCaller js) {
        // Polls up to 300 times at 20 ms (about 6 s) for PayAct to be started, then builds and
        // sets it up from that Intent.
        js.gameRecharge("{\"productId\":\"1\",\"price\":\"6\",\"platform\":\"android\"}");
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            idle(20);
            intent = shadowOf(app()).getNextStartedActivity();
        }
        ActivityController<PayAct> pay = Robolectric.buildActivity(PayAct.class, intent).setup();
        idle(300);
        return pay.get();
    }

    /** Pays by the web page method (the last one) and returns the order's number. */
    private static String payOnWeb(PayAct pay) {
        RecyclerView methods = pay.findViewById(com.taltanix.lib.pay.R.id.pay_method);
        // The web method is taken as the last row, counted from the adapter rather than a fixed
        // index.
        int last = methods.getAdapter().getItemCount() - 1;
        methods.scrollToPosition(last);
        idle(100);
        methods.findViewHolderForAdapterPosition(last).itemView.performClick();
        pay.findViewById(com.taltanix.lib.pay.R.id.btnPay).performClick();
        // Waits until the hidden web view loads a URL. The order number is that URL's last path
        // segment, as in /pay/h5/<order>.
        for (int i = 0; i < 300 && shadowOf(pay.web).getLastLoadedUrl() == null; i++) {
            idle(20);
        }
        String url = shadowOf(pay.web).getLastLoadedUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static String awaitGameBack(AppJsInterfaceCaller js) {
        // Polls while the state is still 0, so it returns once the outcome is recorded, or after
        // about 6 s with the old value.
        for (int i = 0; i < 300 && js.gameBack().contains("\"GameRechargeState\":0"); i++) {
            idle(20);
        }
        return js.gameBack();
    }

    @Test
    public void gameRechargeRecordsCancelledFailedAndPaid() throws Exception {
        login();
        AppJsInterfaceCaller js = js(page("/h5/game.html"));
        // Return on the pay screen records a cancel: success 2, state 1.
        recharge(js).findViewById(com.taltanix.lib.pay.R.id.btnReturn).performClick();
        assertEquals("{\"GameRechangeSuccess\":2,\"GameRechargeState\":1}", awaitGameBack(js));

        PayAct pay = recharge(js);
        // An unpaid web order followed by back records success 0, state 1.
        payOnWeb(pay);
        pay.onBackPressed();
        assertEquals("{\"GameRechangeSuccess\":0,\"GameRechargeState\":1}", awaitGameBack(js));

        pay = recharge(js);
        String order = payOnWeb(pay);
        HttpURLConnection notify = (HttpURLConnection) new URL(server.url() + "/pay/notify/" + order).openConnection();
        // getResponseCode sends the notify and waits for the answer, so the order is paid before
        // back is pressed and success becomes 1.
        assertEquals(200, notify.getResponseCode());
        pay.onBackPressed();
        assertEquals("{\"GameRechangeSuccess\":1,\"GameRechargeState\":1}", awaitGameBack(js));
    }

    private static Map<String, String> csData() {
        // Unicorn's user data is a JSON array of key/value objects, flattened here into a map. The
        // userId given to Unicorn must match the one inside the data.
        YSFUserInfo info = Unicorn.getUserInfo();
        Map<String, String> values = new HashMap<>();
        for (Object entry : JSONArray.parseArray(info.data)) {
            values.put(((JSONObject) entry).getString("key"), ((JSONObject) entry).getString("value"));
        }
        assertEquals(info.userId, values.get("userId"));
        return values;
    }

    @Test
    public void openCSPageHandsTheUserToCustomerService() {
        // The service SDK must be set up with the key Core gives.
        assertEquals(Core.getInstance().getQYKey(), Unicorn.getAppKey());
        login();
        // A nickname holding a quote and a backslash checks that the user data still parses as
        // JSON and carries the name intact.
        JsToJava.updateNickName("渔\"夫\\");
        script("onSuccess('11'");
        JSONObject user = JSON.parseObject(JsToJava.getUserInfo());
        JsToJava.openCSPage();
        idle(100);
        Map<String, String> data = csData();
        assertEquals(user.getString("userId"), data.get("userId"));
        assertEquals(user.getString("nickName"), data.get("nickname"));
        // cmdname carries the channel id, and ismobilevalied carries the account.
        assertEquals(Core.getInstance().getChannelId(), data.get("cmdname"));
        assertEquals("破晓天天捕鱼", data.get("gamename"));
        assertEquals(user.getString("account"), data.get("ismobilevalied"));
        assertEquals(DeviceInfoManager.getInstance().getVersionNum(), data.get("version"));
        assertEquals("客服中心", Unicorn.getLastServiceTitle());
        assertEquals("街机欢乐捕鱼", Unicorn.getLastConsultSource().title);
        assertTrue(Unicorn.getLastConsultSource().custom.startsWith("渠道：poxiao_iqiyi\n渠道号:"
                + Core.getInstance().getChannelId()));

        // After logout ('13'), the service data keeps its keys but with empty values.
        JsToJava.logOut();
        script("'13'");
        JsToJava.openCSPage();
        idle(100);
        data = csData();
        assertEquals("", data.get("userId"));
        assertEquals("", data.get("nickname"));
        assertEquals("", data.get("ismobilevalied"));
    }
}
