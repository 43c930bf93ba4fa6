/*
 * Hooks the main activity, forwards pay, login and auto-login to the pay, login and account
 * managers, and reports promotional attributions. On the first launch of one channel it takes a
 * token from the launch URI or clipboard, posts it with an HMAC-SHA256 sign, and shows a
 * server-described dialog whose button opens a link. After each login it reads key=value pairs
 * from the clipboard and posts them to a redirect address until the server answers code 200. One
 * cached clipboard field serves all three readers, and the network callbacks use the activity
 * saved on create.
 */
package com.taltanix.lib.normal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taltanix.lib.Core;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.login.RefreshInfoListener;
import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.manager.LoginManager;
import com.taltanix.lib.manager.PayManager;
import com.taltanix.lib.pay.PayResultListener;
import com.taltanix.lib.plugin.CorePugin;
import com.taltanix.lib.utils.AndroidUtils;
import com.taltanix.lib.utils.SignUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NormalManager extends CorePugin {
    /**
     * Returns the single instance built by NormalManagerHolder on first use.
     */
    public static NormalManager getInstance() {
        return NormalManagerHolder.normalManager;
    }

    /**
     * Set on ON_CREATE and read later by the dialog, toast and preference code that runs after
     * network replies.
     */
    protected Activity mActivity;
    /**
     * Clipboard text cached across readers; each reader fetches the clipboard again only while
     * this is still empty, so after one non-empty read later clipboard changes are not seen.
     */
    private String clipText = "";

    @Override
    public void initApplication(Application context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void bindMainActivityLifeCircle(int lifeCycleType, Activity activity) {
        // Only the create event matters: it stores the activity and runs the one-time first-launch
        // check.
        if (lifeCycleType == ON_CREATE) {
            mActivity = activity;
            firstRun(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * The flag is cleared before the channel is checked, so the token lookup runs at most once for
     * the stored preferences and never on later launches.
     */
    public void firstRun(Activity context){
        SharedPreferences preferences = context.getSharedPreferences("FirstRun",Context.MODE_PRIVATE);
        Boolean isFirst = preferences.getBoolean("BaiDu_Channel",true);
        if(isFirst){
            preferences.edit().putBoolean("BaiDu_Channel",false).commit();
            // Only channel id 200001130 triggers the token lookup; any other channel just consumes
            // the flag.
            if(Core.getInstance().getChannelId().equals("200001130")) {
                getBaiduToken(context);
            }
        }
    }

    /**
     * Looks for the token first in the launch intent's data URI query, so a URI with ?token=abc
     * gives abc, and falls back to the clipboard only if that yields nothing.
     */
    public void getBaiduToken(Activity context){
        Log.e("scheme","call checkToken");
        String access_token = "";
        Intent i = context.getIntent();
        // A scheme is required before the URI is read; an intent without one goes straight to the
        // clipboard path.
        if (i != null && i.getScheme() != null) {
            Uri uri = i.getData();
            if (uri != null) {
                access_token = uri.getQueryParameter("token");
            }
        }

        // Fall back to a "token=..." value on the clipboard
        if(TextUtils.isEmpty(access_token)){
            if(TextUtils.isEmpty(clipText)) {
                clipText = AndroidUtils.getClipText();
            }
            Log.d("粘贴板内容", "length=" + (clipText == null ? 0 : clipText.length()));
            if(TextUtils.isEmpty(clipText)){
                return;
            }
            // The clipboard must hold exactly one token=value pair: token=abc splits into two
            // parts and gives abc, while token=a=b or token=a&b=c splits into three parts and is
            // ignored.
            String[] paramStrings = clipText.split("=");
            if(paramStrings.length != 2 || paramStrings[0].equals("token") == false) {
                return;
            }
            access_token = paramStrings[1];
        }

        // The check is sent on a background OkHttp call; nothing is returned to the caller.
        if(TextUtils.isEmpty(access_token) == false) {
            Log.d("baidu token", "received");
            checkBaiDuToken(access_token);
        }
    }

    /**
     * Signs the literal string token=<value> with HMAC-SHA256 through SignUtil and posts token and
     * sign as form fields on a new OkHttpClient; the reply is handled asynchronously.
     */
    public void checkBaiDuToken(final String access_token){
        String sign = SignUtil.sha256_HMAC("token="+access_token,"BAIDU_SIGN_SECRET_PLACEHOLDER");
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder().add("token",access_token).add("sign",sign).build();
        Request request = new Request.Builder().url("https://eopa.baidu.com/api/task/external/90/complete").post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Network failures are dropped, and since the first-launch flag is already cleared, no
            // retry follows.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response == null) {
                    return;
                }

                Gson gson = new Gson();
                // The body is parsed as ResponseBaidu; errno 0 means success, and any other value
                // or an empty parse ends silently.
                final ResponseBaidu baiduResponse = gson.fromJson(response.body().string(), ResponseBaidu.class);
                if(baiduResponse == null || baiduResponse.errno != 0){
                    return;
                }

                // A dialog needs both the saved activity and the data block.
                if(mActivity == null || baiduResponse.data == null){
                    return;
                }
                // The dialog must be built on the main thread, since this callback runs on an
                // OkHttp worker thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(baiduResponse.data.message);
                        builder.setPositiveButton(baiduResponse.data.btnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button opens the first non-empty of url, schema and
                                // downloadPage, in that order: with url empty and schema set, the
                                // schema goes to a VIEW intent; with all three empty the click
                                // only closes the dialog.
                                String url = "";
                                if(TextUtils.isEmpty(baiduResponse.data.url) == false ){
                                    url = baiduResponse.data.url;
                                }
                                else if(TextUtils.isEmpty(baiduResponse.data.schema) == false){
                                    url = baiduResponse.data.schema;
                                }
                                else if(TextUtils.isEmpty(baiduResponse.data.downloadPage) == false){
                                    url = baiduResponse.data.downloadPage;
                                }
                                if(TextUtils.isEmpty(url) ==false){
                                    Intent intent= new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    mActivity.startActivity(intent);
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        // A centered custom title view replaces the default dialog title.
                        TextView title = new TextView(mActivity);
                        title.setText("提示");
                        // this is the content padding
                        title.setPadding(10, 30, 10, 10);
                        title.setGravity(Gravity.CENTER);
                        title.setTextSize(18);
                        alert.setCustomTitle(title);
                        // Not cancelable, so back presses and outside taps cannot dismiss it; only
                        // the button closes it.
                        alert.setCancelable(false);
                        alert.show();
                        // The button exists only once the dialog is shown, so its layout is
                        // changed after show(): full width, wrapped height, centered, with 100px
                        // side margins.
                        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                        linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        linearParams.gravity = Gravity.CENTER;
                        linearParams.setMargins(100,20,100,20);
                        btnPositive.setLayoutParams(linearParams);
                        btnPositive.setTextSize(16);
                    }
                });

            }
        });
    }

    /**
     * Gson target for the reply: errno and errmsg at the top, and a data object carrying the
     * dialog text, button label and candidate links.
     */
    public class ResponseBaidu{
        public int errno;
        public String errmsg;
        public class Data{
            public String btnText;
            public String downloadPage;
            public String message;
            public String schema;
            public int toastDuration;
            public String url;
        }
        public Data data;
    }

    @Override
    public void onKeyBackDown(Activity activity) {
        activity.finish();
        System.exit(0);
    }

    @Override
    public void pay(String params, PayResultListener payResultListener) {
        PayManager.getInstance().pay(params, payResultListener);
    }

    @Override
    public void login(Activity context, int loginType, LoginResultLisenter resultLisenter) {
        // Maps the login type to a LoginManager call; an unmatched type calls nothing, so the
        // listener is never answered.
        switch (loginType) {
            case LOGIN_QQ: {
                LoginManager.getInstance().qqLogin(context, resultLisenter);
            }
            break;
            case LOGIN_GUEST: {
                LoginManager.getInstance().visitorLogin(resultLisenter);
            }
            break;
            case LOGIN_WEIXIN: {
                LoginManager.getInstance().wxLogin(resultLisenter);
            }
            break;
        }
    }
    @Override
    public void autoLogin(Activity context, final LoginResultLisenter loginResultLisenter) {
        // Refreshes token and user info and relays the outcome, wrapping a failure message in a
        // Throwable for loginFailed.
        AccountManager.getInstance().updateTokenAndUserInfo(new RefreshInfoListener() {
            @Override
            public void success(User user) {
                loginResultLisenter.loginSuccess(user);
            }

            @Override
            public void failed(String message) {
                loginResultLisenter.loginFailed(new Throwable(message));
            }
        });
    }

    @Override
    public void logout() {

    }

    @Override
    public void onLoginSuccess(String uid) {
       // Each successful login rechecks which promo reports are still pending.
       checkReportPromo();
    }

    /**
     * Each flag in the Promo preferences starts true and is set false only by DoReportPlatform
     * after a code 200 reply, so a report is retried on every login until one succeeds.
     */
    private void checkReportPromo(){
        SharedPreferences preferences = mActivity.getSharedPreferences("Promo",Context.MODE_PRIVATE);
        Boolean isFirstPlatform = preferences.getBoolean("Platform",true);
        Boolean isFirstScoreWall = preferences.getBoolean("ScoreWall",true);
        if(isFirstPlatform){
            getPlatformParams();
        }
        if(isFirstScoreWall){
            getScoreWallParams();
        }
    }
    /**
     * Reads token, channelId, secretKey and redirect_uri from &-separated clipboard pairs; other
     * keys are skipped, and a later duplicate key overwrites an earlier one.
     */
    private void getPlatformParams(){
        String token = "";
        String channelId = "";
        String secretKey = "";
        String redirect_uri = "";
        if(TextUtils.isEmpty(clipText)) {
            clipText = AndroidUtils.getClipText();
        }
        Log.d("粘贴板内容", "length=" + (clipText == null ? 0 : clipText.length()));
        if (TextUtils.isEmpty(clipText)) {
            return;
        }
        String[] paramsData = clipText.split("&");
        for (String param: paramsData){
            // Limit 2 keeps any '=' inside the value, so an encoded address with its own query
            // stays one value; a pair with no '=' is skipped.
            String[] paramStrings = param.split("=",2);
            if(paramStrings.length < 2){
                continue;
            }
            if(paramStrings[0].equals("token")){
                token = paramStrings[1];
            }else if(paramStrings[0].equals("channelId")){
                channelId = paramStrings[1];
            }else if(paramStrings[0].equals("secretKey")){
                secretKey = paramStrings[1];
            }else if(paramStrings[0].equals("redirect_uri")){
                redirect_uri = paramStrings[1];
            }
        }

        // Nothing is sent without a token; the other fields may still be empty.
        if(!TextUtils.isEmpty(token)){
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder().build();
            try {
                // The secret key is appended as the last path segment: a decoded redirect R with
                // secretKey k gives R/k.
                redirect_uri = URLDecoder.decode(redirect_uri,"UTF-8") + "/" + secretKey;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Without a valid redirect address there is nothing to report to.
            HttpUrl url = HttpUrl.parse(redirect_uri);
            if (url == null) {
                return;
            }
            // An empty form body is posted; the token travels as the Authorization header and the
            // channel id as App-Channel.
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Authorization", token)
                    .addHeader("App-Channel", channelId)
                    .build();

            Call call = client.newCall(request);
            DoReportPlatform(call,"Platform");
        }

    }

    /**
     * Reads sign and redirect_uri from the same clipboard pairs; the report is sent only when sign
     * is present.
     */
    private void getScoreWallParams(){
        String sign = "";
        String redirect_uri = "";
        if (TextUtils.isEmpty(clipText)) {
            clipText = AndroidUtils.getClipText();
        }
        Log.d("粘贴板内容", "length=" + (clipText == null ? 0 : clipText.length()));
        if (TextUtils.isEmpty(clipText)) {
            return;
        }
        String[] paramsData = clipText.split("&");
        for (String param: paramsData){
            String[] paramStrings = param.split("=",2);
            if(paramStrings.length < 2){
                continue;
            }
            if(paramStrings[0].equals("redirect_uri")){
                redirect_uri = paramStrings[1];
            }else if(paramStrings[0].equals("sign")){
                sign = paramStrings[1];
            }
        }

        if(!TextUtils.isEmpty(sign)){
            try {
                redirect_uri = URLDecoder.decode(redirect_uri,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The user's token goes only to the platform's own host.
            HttpUrl url = HttpUrl.parse(redirect_uri);
            // The decoded address must parse and share its host with Constants.BASIC_PLATFORM_URL;
            // any other host, or an unparsable address, ends the report before the account token
            // is attached.
            if (url == null || !url.host().equals(HttpUrl.parse(Constants.BASIC_PLATFORM_URL).host())) {
                return;
            }
            OkHttpClient client = new OkHttpClient();
            // JSON body with the clipboard sign and the account's single token under tToken.
            JSONObject json = new JSONObject();
            json.put("sign",sign);
            json.put("tToken",AccountManager.getInstance().getSingleToken());
            String jsonStr = JSON.toJSONString(json);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),jsonStr);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Call call = client.newCall(request);
            DoReportPlatform(call,"ScoreWall");
        }
    }

    // Marks the promo flag as reported once the server answers with code 200
    private void DoReportPlatform(Call call,final String flag){
        // Runs asynchronously; network failures and non-JSON bodies leave the flag true, so the
        // report is tried again at the next login.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null == response) {
                    return;
                }
                JSONObject json = null;
                try {
                    // A body that is not JSON is logged and ignored.
                    json = JSON.parseObject(response.body().string());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The code field must be present; for example {"code":200} clears the preference
                // named by flag, such as Platform.
                if (null == json || null == json.get("code")) {
                    return;
                }
                if (((Integer) json.get("code")).intValue() == 200) {
                    // apply writes the flag in the background; from the next login on,
                    // checkReportPromo skips this report.
                    mActivity.getSharedPreferences("Promo",Context.MODE_PRIVATE).edit().putBoolean(flag,false).apply();
                } else {
                    // Other codes show the server's message as a toast on the main thread, or
                    // nothing when there is none; the flag stays set either way.
                    if (null == json.get("message")) {
                        return;
                    }
                    final JSONObject jsonObject = json;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity,jsonObject.get("message").toString(),Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    /**
     * Holder class so the instance is created only on the first getInstance call, and the JVM does
     * it once.
     */
    private static final class NormalManagerHolder {
        private static final NormalManager normalManager = new NormalManager();
    }
}
