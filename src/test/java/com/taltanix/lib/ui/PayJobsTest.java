/*
 * Drives the pay flow end to end under Robolectric. Each test calls the bridge entry that opens
 * checkout, captures the started Intent and builds PayAct from it. It then picks a row in the
 * pay-method list and taps pay, and checks the script sent back to the game, the toasts, the
 * uploads QiLinTrans recorded and the order number OrderManager keeps. The helpers share the
 * PayAct controller in the pay field, so openPay must run before row, payWith or pause/resume. The
 * server's side (notify, confirm, SMS codes) is reached over HTTP at server.url() from
 * GameTestBase.
 */
package com.taltanix.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.qilin.trans.QiLinTrans;
import com.ralneria.by001.GameTestBase;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.bean.PayInfo;
import com.taltanix.lib.bean.PayTypeBean;
import com.taltanix.lib.bean.SearchOrderResult;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.iqiyi.IqiyiManager;
import com.taltanix.lib.manager.OrderManager;
import com.taltanix.lib.pay.R;
import com.taltanix.lib.plugin.TaltanixSdkPlugin;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Pay as the game calls it: JsToJava.openPay -> the checkout screen -> a channel -> the answer '14'. */
public class PayJobsTest extends GameTestBase {

    /**
     * The price "6" here is what checkout shows as "6 元" and what the H5 test finds stored as
     * "6.0" in the order map.
     */
    private static final String GOODS = "{\"platform\":\"android\",\"productId\":\"gold_6\",\"price\":\"6\"}";
    // rows as the server stand-in lists them
    private static final int ALIPAY = 1, WXPAY = 2, QQPAY = 3, JDPAY = 4, MINI = 5, WEB = 6;

    /**
     * Controller of the checkout opened last by openPay. row and payWith read it, and tests call
     * pause().resume() on it to play a return from a pay app. It is null until openPay runs.
     */
    private ActivityController<PayAct> pay;

    /**
     * Calls the bridge, then polls up to 500 times with 20 ms idles (about 10 s of looper time)
     * until the app has started an activity. setup() on that Intent runs create, start and resume,
     * and a further 200 ms lets posted work finish before rows are read.
     */
    private PayAct openPay(String json) {
        JsToJava.openPay(json);
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            idle(20);
            intent = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("PayAct not started", intent);
        pay = Robolectric.buildActivity(PayAct.class, intent).setup();
        idle(200);
        return pay.get();
    }

    /**
     * Scrolls first because RecyclerView binds only laid-out rows.
     * findViewHolderForAdapterPosition returns null for a row that is not on screen, so without
     * the scroll and the idle a far row such as WEB at 6 could come back null.
     */
    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = pay.get().findViewById(R.id.pay_method);
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Chooses the row and taps pay; returns the order then created (waits up to 3 s for it). */
    private String payWith(int position) throws Exception {
        // The number from before the tap lets the loop below tell a newly created order from the
        // old one.
        String before = lastOrder();
        row(position).itemView.performClick();
        idle(50);
        pay.get().findViewById(R.id.btnPay).performClick();
        // Polls up to 100 times at 30 ms (about 3 s). If no order is made, for example when a pay
        // app is missing, the loop runs out and the old number is returned unchanged.
        for (int i = 0; i < 100 && before.equals(lastOrder()); i++) {
            idle(30);
        }
        idle(100);
        return lastOrder();
    }

    /**
     * Robolectric's drawable shadow reports the resource id the check image was made from, so it
     * can be compared with the select and unselect mipmaps.
     */
    private static int checkMark(RecyclerView.ViewHolder row) {
        return shadowOf(((ImageView) row.itemView.findViewById(R.id.pay_check)).getDrawable()).getCreatedFromResId();
    }

    /** Makes the pay apps look installed (with some signature, as every installed app has). */
    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.signatures = new Signature[]{new Signature("00")};
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The order number as OrderManager holds it in its private orderNum; payWith compares it
     * before and after a tap to find the order that tap created.
     */
    private static String lastOrder() throws Exception {
        return (String) field(OrderManager.getInstance(), "orderNum");
    }

    /** What a pay channel (or the H5 page's link) tells the server. */
    private static void get(String path) throws Exception {
        // Opening the stream sends the GET. Reading the body to the end makes the server finish
        // handling it before the test goes on, and try-with-resources closes the stream.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            in.readAllBytes();
        }
    }

    /**
     * Polls the latest toast up to 250 times at 20 ms (about 5 s of looper time) and then asserts,
     * so a toast that never comes fails with the last text seen.
     */
    private static void awaitToast(String text) {
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(20);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String text(int id, android.app.Activity screen) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void checkoutShowsAmountAndTypesWithTheFirstCheckedAndReturnCancels() {
        PayAct screen = openPay(GOODS);
        assertEquals("6 元", text(R.id.tv_money, screen));
        assertEquals(7, ((RecyclerView) screen.findViewById(R.id.pay_method)).getAdapter().getItemCount());
        // The longer idle gives the first row's icon time to load before it is checked.
        idle(1000);
        RecyclerView.ViewHolder first = row(0);
        assertEquals("银行卡支付", ((TextView) first.itemView.findViewById(R.id.pay_name)).getText().toString());
        assertNotNull("icon by Glide", ((ImageView) first.itemView.findViewById(R.id.pay_type)).getDrawable());
        // Only the first row starts checked. Tapping WXPAY moves the check, so row 0 turns back to
        // unselected.
        assertEquals(R.mipmap.pay_method_select, checkMark(first));
        assertEquals(R.mipmap.pay_method_unselect, checkMark(row(ALIPAY)));
        row(WXPAY).itemView.performClick();
        idle(100);
        assertEquals(R.mipmap.pay_method_select, checkMark(row(WXPAY)));
        assertEquals(R.mipmap.pay_method_unselect, checkMark(row(0)));
        // The return button and system back end checkout the same way, with the same cancel
        // failure script to the game; a second checkout is opened below for back.
        screen.findViewById(R.id.btnReturn).performClick();
        assertNotNull(script("onFailed('14','支付取消')"));
        assertTrue(screen.isFinishing());

        openPay(GOODS).onBackPressed();
        assertNotNull(script("onFailed('14','支付取消')"));
    }

    @Test
    public void h5PaysInTheHiddenWebViewAndComingBackReportsSuccess() throws Exception {
        PayAct screen = openPay(GOODS);
        // Paying by the web row loads the new order's H5 page in the activity's hidden web view
        // and records the price, as a decimal string, in IqiyiManager's order map.
        String sn = payWith(WEB);
        assertEquals(server.url() + "/pay/h5/" + sn, shadowOf(screen.web).getLastLoadedUrl());
        assertEquals("6.0", ((Map<?, ?>) field(IqiyiManager.getInstance(), "orderMap")).get(sn));
        // Drains uploads from earlier steps so the check below sees only what the success
        // produced.
        QiLinTrans.takeUploads();
        get("/pay/h5/" + sn + "/confirm");
        // The confirm above made the order paid on the server, so the query run on resume reports
        // success and exactly one purchase upload.
        pay.pause().resume();
        assertTrue(script("onSuccess('14'").contains("支付成功"));
        assertEquals(Arrays.asList("purchase"), QiLinTrans.takeUploads());
    }

    @Test
    public void alipayGoesThroughTheRealSdkThenTheOrderQuery() throws Exception {
        // Installing the package gets past the not-installed check, so the real SDK is called.
        install("com.eg.android.AlipayGphone");
        openPay(GOODS);
        // the SDK refuses calls within seconds of the last (boot time 0 here): be a phone that has run a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Drains earlier uploads; after the failure the list must stay empty, so a failed payment
        // uploads no purchase.
        QiLinTrans.takeUploads();
        payWith(ALIPAY);
        assertNotNull(script("onFailed('14','支付失败')"));
        assertTrue(QiLinTrans.takeUploads().isEmpty());
        // coming back from Alipay queries no second time
        pay.pause().resume();
        idle(500);
        // takeScripts drains the scripts sent so far; empty means the resume sent the game nothing
        // more.
        assertTrue(Cocos2dxJavascriptJavaBridge.takeScripts().isEmpty());
    }

    @Test
    public void wechatGoesThroughTheRealSdkAndANotifiedOrderIsPaid() throws Exception {
        // The notify marks the new order paid on the server before the return, so the query on
        // resume finds it paid.
        install("com.tencent.mm");
        openPay(GOODS);
        get("/pay/notify/" + payWith(WXPAY));
        pay.pause().resume();
        assertTrue(script("onSuccess('14'").contains("支付成功"));
    }

    @Test
    public void miniProgramAndJdPayLeaveTheOrderUnpaid() throws Exception {
        install("com.tencent.mm");
        // Each pass opens a fresh checkout, so pay points at the new controller; for both types
        // the query on resume reports failure.
        for (int type : new int[]{MINI, JDPAY}) {
            openPay(GOODS);
            payWith(type);
            pay.pause().resume();
            assertNotNull(script("onFailed('14','支付失败')"));
        }
    }

    @Test
    public void qqWalletCannotPayAndBackThenQueriesTheOrder() throws Exception {
        // With the QQ package installed, the toast is the unsupported message rather than the
        // not-installed one. Checkout stays open, and back then queries the order and fails.
        install("com.tencent.mobileqq");
        PayAct screen = openPay(GOODS);
        payWith(QQPAY);
        assertEquals("当前不支持QQ支付", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertNotNull(script("onFailed('14','支付失败')"));
    }

    @Test
    public void missingPayAppsStopBeforeAnyOrder() throws Exception {
        PayAct screen = openPay(GOODS);
        String before = lastOrder();
        String[] toasts = {"手机未安装支付宝,请安装后重试~", "手机未安装微信,请安装后重试~", "手机未安装QQ,请安装后重试~"};
        // The row index also indexes toasts: ALIPAY (1) maps to toasts[0], QQPAY (3) to toasts[2].
        for (int type = ALIPAY; type <= QQPAY; type++) {
            payWith(type);
            assertEquals(toasts[type - 1], ShadowToast.getTextOfLatestToast());
        }
        // The order number is unchanged and no script was sent, so each check stops before any
        // order is created.
        assertEquals(before, lastOrder());
        assertFalse(screen.isFinishing());
        assertTrue(Cocos2dxJavascriptJavaBridge.takeScripts().isEmpty());
    }

    @Test
    public void bankCardPaysWithTheCodeTheServerSent() throws Exception {
        openPay(GOODS).findViewById(R.id.btnPay).performClick(); // the first type, bank card, is preselected
        JoinPayActivity card = (JoinPayActivity) open(JoinPayActivity.class);
        fill(card, "张三", "110101199001011234", "6222020200112233445", "13800138000");
        card.findViewById(R.id.btnGetCode).performClick();
        awaitToast("请求验证码成功");
        // Reads the code the server issued for this order. It must equal the code last sent to the
        // typed phone.
        String code = server.lastOrderSmsCode(lastOrder());
        assertEquals(code, server.lastSmsCode("13800138000")); // the payer went with the order
        ((EditText) card.findViewById(R.id.lblSMSCode)).setText("0");
        // A wrong code comes first: the form reports failure and stays open so the right code can
        // be tried.
        card.findViewById(R.id.btnPay).performClick();
        awaitToast("支付失败");
        ((EditText) card.findViewById(R.id.lblSMSCode)).setText(code);
        // With the issued code the payment succeeds and the form closes itself.
        card.findViewById(R.id.btnPay).performClick();
        assertTrue(script("onSuccess('14'").contains("支付成功"));
        assertTrue(card.isFinishing());
    }

    /**
     * Fills the fields in the order name, ID number, card number, phone; values needs at least
     * four entries or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static void fill(JoinPayActivity card, String... values) {
        int[] ids = {R.id.lblName, R.id.lblPayerID, R.id.lblCardNum, R.id.lblPhoneNum};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) card.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void bankCardFormChecksEachFieldKeepsTheLastEntryAndReturnCancels() {
        openPay(GOODS).findViewById(R.id.btnPay).performClick();
        JoinPayActivity card = (JoinPayActivity) open(JoinPayActivity.class);
        String[] toasts = {"请输入姓名", "请输入身份证", "请输入银行卡号", "请输入手机号"};
        String[] values = {"", "", "", ""};
        // Each pass fills the fields set so far and expects the toast for the first empty one,
        // then sets that field to "1"+i. After four passes the values are "10", "11", "12", "13".
        for (int i = 0; i < 4; i++) {
            fill(card, values);
            card.findViewById(R.id.btnGetCode).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            values[i] = "1" + i;
        }
        // With no code typed, pay asks for one. With a code typed but none requested yet, it asks
        // for one to be requested first.
        card.findViewById(R.id.btnPay).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.lblSMSCode)).setText("1234");
        card.findViewById(R.id.btnPay).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        fill(card, values);
        card.findViewById(R.id.btnGetCode).performClick();
        awaitToast("请求验证码成功");
        card.findViewById(R.id.btnReturn).performClick();
        assertNotNull(script("onFailed('14','支付取消')"));

        // A new form shows the last entries ("13" as phone, "10" as name), so they were kept
        // through the cancel.
        openPay(GOODS).findViewById(R.id.btnPay).performClick();
        card = (JoinPayActivity) open(JoinPayActivity.class);
        assertEquals("13", text(R.id.lblPhoneNum, card));
        assertEquals("10", text(R.id.lblName, card));
    }

    @Test
    public void createOrderErrorsReachTheGameWith301Marked() throws Exception {
        // Goods without productId: the server's error message reaches the game's failure callback
        // as is.
        openPay("{\"platform\":\"android\",\"price\":\"6\"}");
        payWith(WEB);
        assertNotNull(script("onFailed('14','productId 不能为空')"));

        // Port 0 lets the OS pick a free port, and every request is answered with a 301 error
        // body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"error\":true,\"code\":301,\"message\":\"请先实名认证\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        // BASIC_PAY_URL is a mutable static shared by all tests. The finally block restores it and
        // stops the server so later tests keep using the usual one.
        String payUrl = Constants.BASIC_PAY_URL;
        try {
            openPay(GOODS);
            // The URL is swapped after checkout opens, so only order creation goes to the refusing
            // server; the game gets the message with "|301" appended.
            Constants.BASIC_PAY_URL = payUrl.replace(server.url(), "http://127.0.0.1:" + refusing.getAddress().getPort());
            payWith(WEB);
            assertNotNull(script("onFailed('14','请先实名认证|301')"));
        } finally {
            Constants.BASIC_PAY_URL = payUrl;
            refusing.stop(0);
        }
    }

    @Test
    public void emptyJsonOrNoListenerDoNothing() {
        // An empty JSON and a null listener each return without starting checkout or sending any
        // script.
        JsToJava.openPay("");
        TaltanixSdkPlugin.getInstance().pay(GOODS, null);
        idle(1500);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(Cocos2dxJavascriptJavaBridge.takeScripts().isEmpty());
    }

    @Test
    public void orderQueryBranches() throws Exception {
        // The listener logs every callback so both the order and the number of calls can be
        // compared.
        List<String> seen = new ArrayList<>();
        OrderManager.SearchOrderResultListener listener = new OrderManager.SearchOrderResultListener() {
            public void success(String msg) { seen.add(msg); }
            public void error(String msg) { seen.add(msg); }
            public void complete(SearchOrderResult result) { seen.add("complete " + result); }
        };
        // The expected list follows call order: the empty number, then the unknown number answered
        // after the idle, then callBack with null, which reports a failure and then complete with
        // null.
        setOrder("");
        OrderManager.getInstance().searchOrder(listener);
        setOrder("P-unknown");
        OrderManager.getInstance().searchOrder(listener);
        idle(1500);
        OrderManager.getInstance().callBack(null, listener);
        assertEquals(Arrays.asList("没有订单号", "支付失败", "支付失败", "complete null"), seen);
    }

    /**
     * Writes OrderManager's private orderNum directly, so a query can run for a chosen number
     * without creating an order.
     */
    private static void setOrder(String sn) throws Exception {
        Field field = OrderManager.class.getDeclaredField("orderNum");
        field.setAccessible(true);
        field.set(OrderManager.getInstance(), sn);
    }

    @Test
    public void payMethodFallsBackToTheFirstType() {
        // With no types and no method, getPayMethod gives -1. With types but no method, it gives
        // the first type's value as an int (7 here, not the card's 1). A method set explicitly
        // wins.
        PayInfo info = new PayInfo();
        assertEquals(-1, info.getPayMethod());
        PayTypeBean web = new PayTypeBean(), card = new PayTypeBean();
        web.setValue("7");
        card.setValue("1");
        info.setPayTypeBeans(Arrays.asList(web, card));
        assertEquals(7, info.getPayMethod());
        info.setPayMethod(1);
        assertEquals(1, info.getPayMethod());
    }
}
