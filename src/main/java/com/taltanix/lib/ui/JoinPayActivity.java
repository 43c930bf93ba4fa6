/*
 * Collects the payer's name, ID number, bank card and phone number, then pays an order by SMS code
 * in two steps. Requesting a code validates and caches the four fields, stores them as JSON
 * third-party params on the PayInfo from the intent, and creates the order. The returned OrderInfo
 * is kept and required by the pay step, which sends the order number and the entered code to the
 * joinPay endpoint. Results go to the PayResultListener held by PayManager, after a final order
 * search on success.
 */
package com.taltanix.lib.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.bean.OrderInfo;
import com.taltanix.lib.bean.PayInfo;
import com.taltanix.lib.bean.SearchOrderResult;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.manager.OrderManager;
import com.taltanix.lib.manager.PayManager;
import com.taltanix.lib.manager.SimpleCacheManager;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.pay.PayResultListener;
import com.taltanix.lib.pay.R;
import com.taltanix.lib.ui.base.BasePayAct;
import com.taltanix.lib.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JoinPayActivity extends BasePayAct implements View.OnClickListener{
    private EditText lblName;
    private EditText lblPayerID;
    private EditText lblCardNum;
    private EditText lblPhoneNum;
    private EditText lblSMSCode;
    private TextView btnGetCode;
    private ImageView btnPay;
    private ImageView btnReturn;

    /**
     * Cache keys for the last entered payer details, so the form is prefilled on the next visit.
     */
    public static String KEY_PAYER_NAME = "joinpay_payer_name";
    public static String KEY_PAYER_ID = "joinpay_payer_id";
    public static String KEY_PAYER_CARD = "joinpay_payer_card";
    public static String KEY_PAYER_PHONE = "joinpay_payer_phone";

    /**
     * Recreated on the next showLoading after dismissLoading has cleared it.
     */
    private ProgressDialog loadingDialog = null;
    private PayInfo payInfo;
    /**
     * Set only when order creation succeeds; doPay refuses to pay while it is null.
     */
    private OrderInfo orderInfo;

    private SimpleCacheManager cacheManager = SimpleCacheManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_joinpay);

        Intent intent = getIntent();
        if(intent!=null){
            // payInfo stays null when the extra is missing, and getSmsCode then returns without
            // any message.
            payInfo = (PayInfo) intent.getSerializableExtra("payInfo");
        }

        initView();
    }

    private void initView(){
        lblName = (EditText) findViewById(R.id.lblName);
        lblPayerID = (EditText) findViewById(R.id.lblPayerID);
        lblCardNum = (EditText) findViewById(R.id.lblCardNum);
        lblPhoneNum = (EditText) findViewById(R.id.lblPhoneNum);
        lblSMSCode = (EditText) findViewById(R.id.lblSMSCode);

        btnGetCode = (TextView) findViewById(R.id.btnGetCode);
        btnPay = (ImageView) findViewById(R.id.btnPay);
        btnReturn = (ImageView) findViewById(R.id.btnReturn);

        // Prefills from the cache with an empty-string default, so a first visit shows blank
        // fields.
        lblName.setText(cacheManager.getString(KEY_PAYER_NAME, ""));
        lblPayerID.setText(cacheManager.getString(KEY_PAYER_ID, ""));
        lblCardNum.setText(cacheManager.getString(KEY_PAYER_CARD, ""));
        lblPhoneNum.setText(cacheManager.getString(KEY_PAYER_PHONE, ""));

        btnPay.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
    }

    private void cacheInput(){
        // Stores the text as entered, with no trimming; called only after all four fields have
        // passed the emptiness checks.
        cacheManager.putString(KEY_PAYER_NAME, lblName.getText().toString());
        cacheManager.putString(KEY_PAYER_ID, lblPayerID.getText().toString());
        cacheManager.putString(KEY_PAYER_CARD, lblCardNum.getText().toString());
        cacheManager.putString(KEY_PAYER_PHONE, lblPhoneNum.getText().toString());
    }

    @Override
    public void onClick(View v) {
        // The return button reports a cancel, the same as the system back key.
        if(v.getId()==R.id.btnGetCode)
            getSmsCode();
        else if(v.getId()==R.id.btnPay)
            doPay();
        else if(v.getId()==R.id.btnReturn)
            callBackResult(false);
    }

    public void getSmsCode(){
        if(payInfo==null)
            return;

        String name = lblName.getText().toString();
        String payerId = lblPayerID.getText().toString();
        String cardNum = lblCardNum.getText().toString();
        String phoneNum = lblPhoneNum.getText().toString();

        // Checks run in field order and stop at the first empty field, showing a toast that names
        // it; nothing is cached or sent until all four are filled.
        if(TextUtils.isEmpty(name)){
            ToastUtils.show(this, "请输入姓名");
            return;
        }
        if(TextUtils.isEmpty(payerId)){
            ToastUtils.show(this, "请输入身份证");
            return;
        }
        if(TextUtils.isEmpty(cardNum)){
            ToastUtils.show(this, "请输入银行卡号");
            return;
        }
        if(TextUtils.isEmpty(phoneNum)){
            ToastUtils.show(this, "请输入手机号");
            return;
        }

        cacheInput();

        showLoading(false, "请求验证码");

        Map<String, String> params = new HashMap<>();
        // Key mapping as it stands: the ID number goes under payerCardNo and the bank card number
        // under payerBankCardNo.
        params.put("payerName", name);
        params.put("payerCardNo", payerId);
        params.put("payerBankCardNo", cardNum);
        params.put("bankMobile", phoneNum);

        // The details reach the server only through the PayInfo third-party params string,
        // serialized by fastjson, for example {"payerName":"...","bankMobile":"..."}.
        payInfo.setThirdParams(JSON.toJSONString(params));

        // Creating the order is what requests the code. A repeated request creates the order
        // again, and the later success replaces orderInfo.
        OrderManager.getInstance().createOrder(payInfo, new OrderManager.OrderResultListener() {
            @Override
            public void success(OrderInfo orderInfo) {
                onOrderCreateSuccess(orderInfo);
            }

            @Override
            public void error(String msg) {
                onOrderCreateFail(msg);
            }
        });
    }

    public void onOrderCreateSuccess(OrderInfo orderInfo){
        dismissLoading();
        // Keeping the order here is what unlocks doPay.
        this.orderInfo = orderInfo;
        ToastUtils.show(this, "请求验证码成功");
    }

    public void onOrderCreateFail(String msg){
        dismissLoading();
        ToastUtils.show(this, msg);
    }

    public void doPay(){
        String smsCode = lblSMSCode.getText().toString();
        // The code check comes before the order check, so an empty code field is reported even
        // when no code was ever requested.
        if(TextUtils.isEmpty(smsCode)){
            ToastUtils.show(this, "请输入验证码");
            return;
        }
        // no order exists until a verification code has been requested
        if(orderInfo==null){
            ToastUtils.show(this, "请先获取验证码");
            return;
        }
        String orderNum = orderInfo.getOrderNum();

        showLoading(false, "支付中");
        pay(orderNum, smsCode);
    }

    public void pay(String orderNum, String smsCode){
        HashMap params = new HashMap<>();
        params.put("orderNum", orderNum);
        params.put("smsCode", smsCode);

        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_PAY_URL).joinPay(params).compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {

                    @Override
                    public void onSuccess(String s) {
                        // The loading dialog stays up here; callBackResult dismisses it once the
                        // order search answers.
                        onPaySucess(s);
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        onPayFail();
                    }
                });
    }

    public void onPaySucess(String result){
        callBackResult(true);
    }

    public void onPayFail(){
        dismissLoading();
        ToastUtils.show(this, "支付失败");
    }

    public void showLoading(boolean cancel, String msg){
        // The cancel flag takes effect only when a new dialog is built; while a dialog exists, a
        // different flag is ignored.
        if(loadingDialog==null){
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(cancel);
        }

        loadingDialog.show();
        loadingDialog.setMessage(msg);
    }

    public void dismissLoading(){
        // Only a showing dialog is dismissed and dropped; one that is built but hidden is kept and
        // reused.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a cancelled payment rather than plain navigation.
        callBackResult(false);
    }

    protected void callBackResult(boolean flag){
        // With no registered listener the method returns at once, leaving the activity open and
        // any loading dialog showing.
        PayResultListener payResultListener = PayManager.getInstance().getPayResultListener();
        if (payResultListener==null)
            return;

        if(flag){
            // On success the order is searched again before reporting. Each of the three outcomes
            // dismisses loading, reports to the listener and finishes the activity.
            OrderManager.getInstance().searchOrder(new OrderManager.SearchOrderResultListener() {
                @Override
                public void success(String s) {
                    dismissLoading();
                    payResultListener.paySuccess("支付成功");
                    finish();
                }

                @Override
                public void error(String msg) {
                    dismissLoading();
                    payResultListener.payFail(msg);
                    finish();
                }

                @Override
                public void complete(SearchOrderResult result) {
                    dismissLoading();
                    // The search result is passed on in its Gson JSON form.
                    payResultListener.payComplete(new Gson().toJson(result));
                    finish();
                }
            });
        }else {
            // The cancel path finishes without touching the loading dialog.
            payResultListener.payFail("支付取消");
            finish();
        }
    }
}
