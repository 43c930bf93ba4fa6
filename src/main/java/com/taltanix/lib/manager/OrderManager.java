/*
 * Runs the order side of payment. initOrder gathers the payment types to offer, and createOrder
 * creates an order on the payment server and remembers its number. searchOrder and
 * searchOrderRepeated ask the server for that order's status and report it through callBack. The
 * singleton holds two fields shared by these calls: orderNum, written by a successful createOrder
 * and read by both searches, and searchCount, reset by createOrder and used to count polls.
 * createOrder must succeed before a search, and a later order replaces the number that searches
 * use.
 */
package com.taltanix.lib.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltanix.lib.Core;
import com.taltanix.lib.bean.OrderInfo;
import com.taltanix.lib.bean.PayInfo;
import com.taltanix.lib.bean.PayMethodParams;
import com.taltanix.lib.bean.PayTypeBean;
import com.taltanix.lib.bean.SearchOrderResult;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class OrderManager {

    /**
     * Number of status queries since the last createOrder. It caps polling in searchOrderRepeated.
     */
    private int searchCount = 0;
    /**
     * Order number from the last successful createOrder. It is empty until then, which makes both
     * searches fail early.
     */
    private String orderNum = "";

    private OrderManager() {

    }

    public static OrderManager getInstance() {
        return OrderManagerHolder.orderManager;
    }

    /**
     * Chains two requests: the brand first, then the pay types for that brand. The list is added
     * to the caller's JSON under payTypeBeans, and the merged object is returned as a string, so
     * the caller gets back its own fields plus the list. A failure in either request ends the
     * chain with error(message).
     */
    public void initOrder(String playParams, final OrderInitListener orderResultListener) {
        // Parsed before the requests so the inner callback can write into this same object.
        final JSONObject jsonObject = JSON.parseObject(playParams);
        ServiceFactory.getInstance().createService(
                JDDApiService.class, Constants.BASIC_PAY_URL).getBrand()
                .compose(RxUtils.<String>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String brand) {
                        PayMethodParams payMethodParams = new PayMethodParams();
                        payMethodParams.setBrand(brand);
                        ServiceFactory.getInstance().createService(
                                JDDApiService.class, Constants.BASIC_PAY_URL).getPayType(payMethodParams)
                                .compose(RxUtils.<List<PayTypeBean>>defaultSchedulers())
                                .subscribe(new HttpResultSubscriber<List<PayTypeBean>>() {
                                    @Override
                                    public void onSuccess(List<PayTypeBean> payTypeBeans) {
                                        jsonObject.put("payTypeBeans", payTypeBeans);

                                        final String json = JSON.toJSONString(jsonObject);

                                        orderResultListener.success(json);
                                    }

                                    @Override
                                    public void onError(Throwable e, int errorCode) {
                                        orderResultListener.error(e.getMessage());
                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable e, int errorCode) {

                        orderResultListener.error(e.getMessage());
                    }
                });


    }

    /**
     * The poll counter is reset first, so each new order gets a fresh polling budget even if the
     * request fails.
     */
    public void createOrder(final PayInfo payInfo, final OrderResultListener orderResultListener) {
        searchCount = 0;


        final HashMap<String, Object> orderParams = new HashMap<>();
        orderParams.put("productId", payInfo.getProductId());
        orderParams.put("platform", payInfo.getPlatform());
        orderParams.put("payMethod", payInfo.getPayMethod());
        orderParams.put("thirdParams", payInfo.getThirdParams());
        // gameId is sent only when non-empty. The other four keys are always present, even if
        // their getters return null.
        if (!TextUtils.isEmpty(payInfo.getGameId())) {
            orderParams.put("gameId", payInfo.getGameId());
        }
        ServiceFactory.getInstance().createService(
                JDDApiService.class, Constants.BASIC_PAY_URL).creatOrderNew(orderParams)
                .compose(RxUtils.<OrderInfo>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<OrderInfo>() {
                    @Override
                    public void onSuccess(OrderInfo orderInfo) {


                        // Stored before the caller is told, so a search started from success
                        // already sees the new number.
                        orderNum = orderInfo.getPlatformOrderSn();
                        orderResultListener.success(orderInfo);

                        // Notifies an optional plugin class found by name through reflection: it
                        // calls static getInstance, then onOrderCreated with the order number,
                        // "CNY" and the price as a float. If the class is absent or any step
                        // throws, the stack trace is printed and nothing else happens, since
                        // success was already delivered.
                        try {
                            Class<?> jsapi = Class.forName("com.taltanix.lib.plugin.TaltanixSdkPlugin");
                            Method m = jsapi.getMethod("getInstance");
                            Object object = m.invoke(null);
                            Method onOrderCreated = jsapi.getMethod("onOrderCreated", String.class, String.class, float.class);
                            onOrderCreated.invoke(object, orderInfo.getPlatformOrderSn(), "CNY", Float.valueOf(payInfo.getPrice()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e, int errorCode) {
                        // Code 301 is passed on by appending it to the message, for example
                        // "msg|301", so the caller can split it off. Other codes give the bare
                        // message.
                        if (errorCode == 301) {

                            orderResultListener.error(e.getMessage() + "|" + errorCode);
                            return;
                        }
                        orderResultListener.error(e.getMessage());

                    }
                });

    }

    /**
     * Single status query for the stored order number. With no number it fails at once. Every
     * network or server error is reported as the same payment-failed message, not the cause.
     */
    public void searchOrder(final SearchOrderResultListener searchOrderResultListener) {
        if (TextUtils.isEmpty(orderNum)) {
            searchOrderResultListener.error("没有订单号");
            return;
        }


        ServiceFactory.getInstance().createService(
                JDDApiService.class, Constants.BASIC_PAY_URL).searchOrderResult(orderNum)
                .compose(RxUtils.<SearchOrderResult>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<SearchOrderResult>() {
                    @Override
                    public void onSuccess(final SearchOrderResult searchOrderResult) {
                        if ("normal".equals("") || "toutiao".equals("")) {//如果是正常启动 会过俩秒去查询订单号状态 查询个四五次

                            if (searchCount > 5) {
                                callBack(searchOrderResult, searchOrderResultListener);
                            } else {
                                if (searchOrderResult.isPayIn()) {
                                    Core.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            searchOrder(searchOrderResultListener);
                                        }
                                    }, 2000);

                                } else {
                                    callBack(searchOrderResult, searchOrderResultListener);

                                }
                            }
                            searchCount++;
                        } else {
                            callBack(searchOrderResult, searchOrderResultListener);
                        }
                    }

                    @Override
                    public void onError(Throwable e, int errorCode) {
                        searchOrderResultListener.error("支付失败");
                    }
                });

    }

    /**
     * Polls every 2000 ms on Core's handler while the server says the payment is still in
     * progress. Example after createOrder resets the count to 0: queries made at counts 0 to 4
     * that see isPayIn schedule another query, and the query at count 5 reports whatever it got.
     * That gives at most six queries over about ten seconds. A result that is no longer in
     * progress is reported at once.
     */
    public void searchOrderRepeated(final SearchOrderResultListener searchOrderResultListener) {
        if (TextUtils.isEmpty(orderNum)) {
            searchOrderResultListener.error("没有订单号");
            return;
        }

        ServiceFactory.getInstance().createService(
                JDDApiService.class, Constants.BASIC_PAY_URL).searchOrderResult(orderNum)
                .compose(RxUtils.<SearchOrderResult>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<SearchOrderResult>() {
                    @Override
                    public void onSuccess(final SearchOrderResult searchOrderResult) {
                        if (searchCount < 5) {
                            if (searchOrderResult.isPayIn()) {
                                Core.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchOrderRepeated(searchOrderResultListener);
                                    }
                                }, 2000);

                            } else {
                                callBack(searchOrderResult, searchOrderResultListener);

                            }
                        } else {
                            callBack(searchOrderResult, searchOrderResultListener);
                        }

                        // Incremented after scheduling. The delayed run happens later, so the next
                        // query sees the new count.
                        searchCount++;
                    }

                    @Override
                    public void onError(Throwable e, int errorCode) {
                        searchOrderResultListener.error("支付失败");
                    }
                });

    }

    /**
     * A result counts as success only when it is non-null and isPaySuccess; null,
     * still-in-progress and failed results all give error. complete is called after either one
     * with the raw result, which may be null.
     */
    public void callBack(SearchOrderResult searchOrderResult, SearchOrderResultListener searchOrderResultListener) {
        LogUtils.i("查询订单状态...", String.valueOf(searchOrderResult));
        if (searchOrderResult != null && searchOrderResult.isPaySuccess()) {
            searchOrderResultListener.success("支付成功");
        }
        else {
            searchOrderResultListener.error("支付失败");
        }
        searchOrderResultListener.complete(searchOrderResult);
    }


    /**
     * For each reported result it receives one success or error, followed by complete.
     */
    public interface SearchOrderResultListener {
        void success(String msg);

        void error(String msg);

        void complete(SearchOrderResult searchOrderResult);

    }

    public interface OrderResultListener {
        void success(OrderInfo orderInfo);

        void error(String msg);
    }

    public interface OrderInitListener {
        void success(String params);

        void error(String msg);
    }

    private static final class OrderManagerHolder {
        private final static OrderManager orderManager = new OrderManager();
    }

}
