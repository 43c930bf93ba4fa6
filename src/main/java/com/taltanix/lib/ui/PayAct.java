/*
 * Shows the payment methods from a JSON order passed in the starting intent, creates an order
 * through OrderManager for the chosen method, and hands payment to a channel: a hidden WebView for
 * H5 pages, the Alipay SDK, WeChat pay or mini program, JD Pay, or QQ wallet. When the user comes
 * back (onResume, back or return button) or QQ reports a result, callBackResult queries the order
 * once and reports success, failure or completion to PayManager's listener, then closes. The flags
 * hasEnterPay and hasSearchOrder, plus one reusable loading dialog, carry state between these
 * steps.
 */
package com.taltanix.lib.ui;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.taltanix.lib.Core;
import com.taltanix.lib.bean.JDPayParams;
import com.taltanix.lib.bean.OrderInfo;
import com.taltanix.lib.bean.PayInfo;
import com.taltanix.lib.bean.PayTypeBean;
import com.taltanix.lib.bean.SearchOrderResult;
import com.taltanix.lib.bean.WXPayReq;
import com.taltanix.lib.manager.OrderManager;
import com.taltanix.lib.manager.PayManager;
import com.taltanix.lib.pay.PayResultListener;
import com.taltanix.lib.pay.QQPayManager;
import com.taltanix.lib.pay.R;
import com.taltanix.lib.pay.WxPayManager;
import com.taltanix.lib.ui.base.BasePayAct;
import com.taltanix.lib.utils.PixUtils;
import com.taltanix.lib.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jdpaysdk.author.JDPayAuthor;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Payment screen that also serves as the click handler for the pay and return buttons.
 */
public class PayAct extends BasePayAct implements View.OnClickListener {
    protected FrameLayout root_layout;
    protected TextView tv_money;
    protected PayInfo payInfo;
    protected RecyclerView payMethods;
    protected PayAdapter payAdapter;
    protected TextView more_pay_method;
    protected View pay_confirm;
    protected View back_icon;
    protected WebView web;
    protected ProgressDialog loadingDialog = null;
    /**
     * Set to true by openPay just before control leaves for a payment channel, so that returning
     * to this screen counts as a possible payment to verify rather than a cancel.
     */
    protected boolean hasEnterPay = false;
    // Set once the order query has started, so that it runs and reports only once.
    private boolean hasSearchOrder = false;

    /**
     * The Intent is built on the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK
     * is needed for startActivity to work.
     */
    public static void startPayAct(String payData) {
        Intent intent = new Intent(Core.getInstance().getApplication(), PayAct.class);
        intent.putExtra("payData", payData);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Core.getInstance().getApplication().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        WxPayManager.getInstance().initThirdParty();
        initView();
        payAdapter = new PayAdapter();
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        payMethods.setLayoutManager(manager);
        payMethods.setAdapter(payAdapter);
        // A missing or empty payData extra, or JSON that parses to null, closes the screen at once
        // without reporting anything and before any listeners are attached.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("payData"))) {
            payInfo = JSON.parseObject(getIntent().getStringExtra("payData"), PayInfo.class);
            if (payInfo == null) {
                finish();
                return;
            }
            initViewData();
            initListener();
        } else {
            finish();
        }


    }

    private void initView() {
        root_layout = (FrameLayout) findViewById(R.id.root_layout);
        tv_money = (TextView) findViewById(R.id.tv_money);
        back_icon = findViewById(R.id.btnReturn);
        payMethods = (RecyclerView) findViewById(R.id.pay_method);
        pay_confirm = findViewById(R.id.btnPay);
        more_pay_method = (TextView) findViewById(R.id.more_pay_method);
        more_pay_method.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        more_pay_method.getPaint().setAntiAlias(true);
        addWebView();
    }

    public void addWebView() {
        // The WebView is 1dp by 1dp and shifted 100dp above the top of the layout, so it can load
        // H5 payment pages without appearing on screen.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(PixUtils.dip2px(this, 1), PixUtils.dip2px(this, 1));
        layoutParams.topMargin = -PixUtils.dip2px(this, 100);
        web = new WebView(this);
        web.setLayoutParams(layoutParams);
        root_layout.addView(web);
        setParams(web);
    }

    private void initListener() {
        back_icon.setOnClickListener(this);
        pay_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPay) {
            goPay();
        } else if (v.getId() == R.id.btnReturn) {
            finishActivity();
        }
    }

    private void initViewData() {
        // The price gets a currency suffix; for example a price of 9.9 is shown as "9.9 元".
        String amount = payInfo.getPrice() + " 元";
        tv_money.setText(amount);
        payAdapter.setData(payInfo.getPayTypeBeans());
    }

    /**
     * Does nothing when the adapter has no items, because getCheckedItem then returns null.
     */
    protected void goPay() {
        PayTypeBean payTypeBean = payAdapter.getCheckedItem();
        if (payTypeBean != null) {
            String method = payTypeBean.getMethod();
            if (!TextUtils.isEmpty(method)) {
                // The "hj" method skips the install checks and order creation and goes straight to
                // JoinPayActivity.
                if (method.equals("hj")) {
                    payInfo.setPayMethod(Integer.valueOf(payTypeBean.getValue()));
                    openJoinPayActivity();
                    return;
                }
                // The checks are case-insensitive substring matches: a method of "AliPay" lowers
                // to "alipay" and triggers the Alipay check. Each failed check shows a toast and
                // stops before any order is created.
                if ((method.toLowerCase().contains("ali")) && !checkAliPayInstalled()) {
                    ToastUtils.show(this, "手机未安装支付宝,请安装后重试~");
                    return;
                }
                if ((method.toLowerCase().contains("wx")) && !checkWXInstalled()) {
                    ToastUtils.show(this, "手机未安装微信,请安装后重试~");
                    return;
                }
                if ((method.toLowerCase().contains("qq")) && !checkQQInstalled()) {
                    ToastUtils.show(this, "手机未安装QQ,请安装后重试~");
                    return;
                }
            }
            payInfo.setPayMethod(Integer.valueOf(payTypeBean.getValue()));
            showLoading(false, "支付中");

            OrderManager.getInstance().createOrder(payInfo, new OrderManager.OrderResultListener() {
                @Override
                public void success(OrderInfo orderInfo) {
                    // payTypeBean is captured from goPay, so the H5 choice made at click time
                    // decides how the order is opened.
                    openPay(orderInfo, payTypeBean.isH5());
                }

                @Override
                public void error(String msg) {
                    payFail(msg);
                }
            });
        }
    }

    /**
     * Passes the current payInfo, with its pay method already set, to JoinPayActivity and closes
     * this screen without calling the result listener.
     */
    protected void openJoinPayActivity() {
        Application application = Core.getInstance().getApplication();
        Intent intent = new Intent(application, JoinPayActivity.class);
        intent.putExtra("payInfo", payInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
        finish();
    }

    /**
     * Used when order creation fails: hides the dialog, passes the error message to the listener
     * and closes the screen.
     */
    protected void payFail(String message) {
        dismissLoading();
        PayManager.getInstance().getPayResultListener().payFail(message);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("=======", "onResume");
        // The first resume after onCreate sees false and does nothing. Coming back from an
        // external payment app sees true, and finishActivity then starts the order query.
        if (hasEnterPay) {
            finishActivity();
        }
    }

    protected void openPay(final OrderInfo orderResponse, boolean isH5) {
        // Set before the channel is chosen, so even a branch that returns early leaves the flag
        // true.
        hasEnterPay = true;
        if (isH5) {
            web.loadUrl(orderResponse.getUrl());
        } else if ("alipay".equals(orderResponse.getAlias())) {  //支付宝支付
            // payV2 blocks until the Alipay flow ends, so it runs on an IO thread. The result map
            // is ignored and success is reported to callBackResult, which then confirms through
            // the order query.
            Observable.just(1).subscribeOn(Schedulers.io()).map(new Func1<Integer, Map<String, String>>() {
                @Override
                public Map<String, String> call(Integer integer) {
                    return new PayTask(PayAct.this).payV2(orderResponse.getAttach(), true);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Map<String, String>>() {
                @Override
                public void call(Map<String, String> result) {
                    // onResume may also call callBackResult(true) when the user returns;
                    // hasSearchOrder makes sure only the first call queries.
                    callBackResult(true);
                }
            });
        } else if ("wechat".equals(orderResponse.getAlias())) {   //微信支付
            if (!checkWXInstalled()) {
                ToastUtils.show(this, "手机未安装微信客户端,请安装后重试");
                dismissLoading();
                return;
            }
            // For WeChat, the order's attach field is a JSON payment request parsed into WXPayReq.
            WXPayReq req = JSON.parseObject(orderResponse.getAttach(), WXPayReq.class);
            WxPayManager.getInstance().sendWXPay(req);
        } else if ("jdpay".equals(orderResponse.getAlias())) {
            JDPayAuthor jDPayAuthor = new JDPayAuthor();
            JDPayParams jdPayParams = JSON.parseObject(orderResponse.getAttach(), JDPayParams.class);
            jDPayAuthor.author(PayAct.this,
                    jdPayParams.getOrderId(),
                    jdPayParams.getMerchant(),
                    jdPayParams.getAppId(),
                    jdPayParams.getSignData(),
                    jdPayParams.getExtraInfo());
        } else if ("yswxapppay".equals(orderResponse.getAlias())) {
            JSONObject jsonObject = JSON.parseObject(orderResponse.getAttach());
            // Builds the mini program page path from the attach JSON; with transactionId "T1" and
            // appId "A1" it becomes "pages/paying/index?orderNo=T1&appId=A1".
            String path = "pages/paying/index?orderNo=" + jsonObject.getString("transactionId") + "&appId=" + jsonObject.getString("appId");
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // The attach field's originalId names the mini program to launch.
            req.userName = jsonObject.getString("originalId");
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版:MINIPROGRAM_TYPE_RELEASE，测试版:MINIPROGRAM_TYPE_TEST，体验版:MINIPROGRAM_TYPE_PREVIEW。
            api.sendReq(req);
        } else if ("qqpay".equals(orderResponse.getAlias())) {  //QQ钱包
            if (QQPayManager.getInstance().isSupportQQPay()) {
                // Cleared so that returning to this screen does not query the order; QQPayManager
                // keeps this activity and reports back through onQQPayResult.
                hasEnterPay = false;
                QQPayManager.getInstance().payActivity = this;
                QQPayManager.getInstance().startPay(orderResponse);
            } else {
                // When QQ pay is unsupported, only the dialog is hidden. hasEnterPay stays false
                // and nothing is reported, so the user stays on the screen.
                dismissLoading();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden, emptied and destroyed before super.onDestroy, and the field is
        // nulled so it is not used after destruction.
        if (web != null) {
            web.setVisibility(View.GONE);
            web.removeAllViews();
            web.destroy();
            web = null;
        }
        super.onDestroy();

    }


    /**
     * If no listener is registered, nothing happens: the dialog stays up and the screen does not
     * close.
     */
    protected void callBackResult(boolean isSuccess) {
        final PayResultListener payResultListener = PayManager.getInstance().getPayResultListener();
        if (payResultListener != null) {
            if (isSuccess) {
                // Blocks a second query when more than one path reports success, such as the
                // Alipay callback followed by onResume.
                if (hasSearchOrder) {
                    return;
                }
                hasSearchOrder = true;
                // The query takes no order argument here. success and error each close the screen,
                // while complete passes the whole query result to the listener as Gson JSON.
                OrderManager.getInstance().searchOrder(new OrderManager.SearchOrderResultListener() {

                    @Override
                    public void success(String orderInfo) {
                        dismissLoading();
                        payResultListener.paySuccess("支付成功");
                        finish();
                    }

                    @Override
                    public void error(String message) {
                        dismissLoading();
                        payResultListener.payFail(message);
                        finish();
                    }

                    @Override
                    public void complete(SearchOrderResult result) {
                        payResultListener.payComplete(new Gson().toJson(result));
                    }
                });

            } else {
                // Cancel path: reports a fixed cancel message instead of querying.
                dismissLoading();
                payResultListener.payFail("支付取消");
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Shared by back, the return button and onResume: before a channel is entered it reports a
     * cancel, afterwards it asks for the order to be verified.
     */
    public void finishActivity() {
        if (!hasEnterPay) {
            callBackResult(false);
        } else {
            callBackResult(true);
        }
    }

    /**
     * Called from outside for the QQ wallet result; false reports a cancel, true starts the order
     * query.
     */
    public void onQQPayResult(boolean isSuccess) {
        callBackResult(isSuccess);
    }

    /**
     * An existing dialog is reused, so canCancel only takes effect when a new dialog is created.
     */
    public void showLoading(boolean canCancel, String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(canCancel);
        }
        loadingDialog.show();
        loadingDialog.setMessage(message);
    }

    public void dismissLoading() {
        // Sets the field to null after dismissing, so the next showLoading builds a fresh dialog
        // with its own cancelable setting.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Single-selection list of pay methods; the first item (index 0) is selected by default.
     */
    protected static class PayAdapter extends RecyclerView.Adapter {
        private List<PayTypeBean> list = new ArrayList<>();
        private int checkIndex = 0;

        /**
         * Copies the items into the adapter's own list; a null argument makes addAll throw
         * NullPointerException.
         */
        public void setData(List<PayTypeBean> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PayViewHolder(View.inflate(parent.getContext(), R.layout.pay_method, null), this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PayViewHolder payViewHolder = (PayViewHolder) holder;
            payViewHolder.bindView(position, list.get(position));
        }

        /**
         * Selecting the already-checked row is ignored; otherwise the whole list is redrawn so the
         * old and new rows both update their check icons.
         */
        public void setChecked(int index) {
            if (index == checkIndex) {
                return;
            }
            checkIndex = index;
            notifyDataSetChanged();
        }

        public PayTypeBean getCheckedItem() {
            // Returns null for an empty list, otherwise the item at checkIndex.
            return list == null || list.isEmpty() ? null : list.get(checkIndex);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private static class PayViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the adapter weakly, so a row view does not keep the adapter alive.
             */
            private WeakReference<PayAdapter> payAdapterWeakReference;
            private ImageView pay_type;
            private TextView pay_name;
            private ImageView pay_check;

            public PayViewHolder(View itemView, PayAdapter payAdapter) {
                super(itemView);
                payAdapterWeakReference = new WeakReference<>(payAdapter);
                pay_type = (ImageView) itemView.findViewById(R.id.pay_type);
                pay_name = (TextView) itemView.findViewById(R.id.pay_name);
                pay_check = (ImageView) itemView.findViewById(R.id.pay_check);
            }

            public void bindView(final int position, PayTypeBean payTypeBean) {
                Glide.with(itemView.getContext()).load(payTypeBean.getIcon()).into(pay_type);
                // The click handler captures the position from bind time and makes that row the
                // checked one.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payAdapterWeakReference.get().setChecked(position);
                    }
                });
                pay_name.setText(payTypeBean.getName());
                // The check icon is chosen by comparing this row's position with the adapter's
                // checkIndex.
                pay_check.setImageResource(position == payAdapterWeakReference.get().checkIndex ? R.mipmap.pay_method_select : R.mipmap.pay_method_unselect);
            }
        }
    }
}
