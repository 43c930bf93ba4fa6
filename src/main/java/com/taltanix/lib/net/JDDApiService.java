/*
 * Declares the Retrofit contract for this library's server calls: login and registration through
 * many vendor and third-party channels, password reset, profile edits, receiver address, orders
 * and payment types, push binding, version checks and statistics. Each abstract method binds an
 * HTTP POST to a path relative to the Retrofit base URL, and Retrofit builds the request from the
 * annotated parameter. A @Body object or map is serialized by the converter the Retrofit instance
 * is built with, a @Path value replaces the braced segment of the path, and @Multipart methods
 * send form parts instead of a single body. All methods return an rx Observable, each wrapping an
 * HttpResult around the typed payload except hadoopEvent, so callers subscribe to receive the
 * outcome. Following the existing comments, password reset sends a code first and confirms the new
 * password second.
 */
package com.taltanix.lib.net;

import com.taltanix.lib.bean.AnySdkParams;
import com.taltanix.lib.bean.AppRecordParams;
import com.taltanix.lib.bean.BindStatus;
import com.taltanix.lib.bean.ForgetPwdReq;
import com.taltanix.lib.bean.HuaWeiParams;
import com.taltanix.lib.bean.LoginRes;
import com.taltanix.lib.bean.MeizuParams;
import com.taltanix.lib.bean.MsdkParams;
import com.taltanix.lib.bean.NickNameParams;
import com.taltanix.lib.bean.OppoParams;
import com.taltanix.lib.bean.OrderInfo;
import com.taltanix.lib.bean.OrderResult;
import com.taltanix.lib.bean.PayMethodParams;
import com.taltanix.lib.bean.PayTypeBean;
import com.taltanix.lib.bean.PptvParams;
import com.taltanix.lib.bean.PushToken;
import com.taltanix.lib.bean.QQBindStateParams;
import com.taltanix.lib.bean.QQLoginReq;
import com.taltanix.lib.bean.ReceiveInfo;
import com.taltanix.lib.bean.ReceiveInfoParams;
import com.taltanix.lib.bean.RegisterBean;
import com.taltanix.lib.bean.SearchOrderResult;
import com.taltanix.lib.bean.SendVerCode;
import com.taltanix.lib.bean.TokenParams;
import com.taltanix.lib.bean.UpdateInfo;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.bean.UserParams;
import com.taltanix.lib.bean.WxBindStateParams;
import com.taltanix.lib.bean.WxLogin;
import com.taltanix.lib.bean.XiaoMiParams;
import com.taltanix.lib.bean.YouKeLoginParams;
import com.taltanix.lib.bean.YouKeLoginRes;
import com.taltanix.lib.net.retrofit.HttpResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Holds no state or logic, so the annotation strings are the whole request definition: editing a
 * path here changes the endpoint every caller reaches. The paths use different prefixes (api,
 * platform/api, trading/api, push/api, app/fish/api, am/log), yet all resolve against the same
 * base URL. Only hadoopEvent's "/" is absolute, so it resolves to the host root and drops any path
 * in the base URL. Several login bodies are raw or String-keyed HashMaps, so no type checks their
 * field names and they must match what the server expects.
 */
public interface JDDApiService
{
    /**
     * 游客登录接口
     *
     * @param body
     * @return
     */
    @POST("api/login/visitor/v2")
    Observable<HttpResult<YouKeLoginRes>> newYoukeLogin(@Body YouKeLoginParams body);


    /**
     * 登录令牌刷新
     *
     * @param body
     * @return
     */
    @POST("api/login/requestToken")
    Observable<HttpResult<String>> login(@Body UserParams body);

    /**
     * 此接口共用于，令牌刷新成功后拉取用户信息。
     * 和第三方登录成功后拉取用户信息。
     *
     * @param body
     * @return
     */
    @POST("api/login/accessToken")
    Observable<HttpResult<User>> requestToken(@Body TokenParams body);

    /**
     * 重置密码的第一步--发送验证码
     *
     * @param body
     * @return
     */
    @POST("api/password/sendCode")
    Observable<HttpResult<String>> sendForgetVerificationCode(@Body SendVerCode body);


    /**
     * 重置密码第二步--重置密码
     *
     * @param body
     * @return
     */
    @POST("api/password/confirmNewPwd")
    Observable<HttpResult<String>> newForgetpassword(@Body ForgetPwdReq body);

    /**
     * 发送登录验证码
     *
     * @param body
     * @return
     */
    @POST("api/user/login/sendCode")
    Observable<HttpResult<String>> sendLoginCode(@Body SendVerCode body);

    /**
     * 注册
     *
     * @param body
     * @return
     */
    @POST("api/register/verify")
    Observable<HttpResult<LoginRes>> register(@Body RegisterBean body);

    /**
     * 注册界面验证码
     *
     * @param body
     * @return
     */
    @POST("api/register/sendCode")
    Observable<HttpResult<String>> sendVer(@Body SendVerCode body);

    /**
     * QQ登录
     *
     * @param body
     * @return
     */
    @POST("api/app/qq/login")
    Observable<HttpResult<LoginRes>> qqLogin(@Body QQLoginReq body);

    /**
     * 微信登录
     *
     * @param body
     * @return
     */
    @POST("api/app/wechat/login")
    Observable<HttpResult<LoginRes>> wxlogin(@Body WxLogin body);

    /**
     * 小米登录
     *
     * @param body
     * @return
     */
    @POST("api/mi/login")
    Observable<HttpResult<LoginRes>> xiaoMiLogin(@Body XiaoMiParams body);

    /**
     * 华为登录
     *
     * @param body
     * @return
     */
    @POST("api/huawei/login")
    Observable<HttpResult<LoginRes>> huaWeiLogin(@Body HuaWeiParams body);

    /**
     * 魅族登录
     *
     * @param body
     * @return
     */
    @POST("api/meizu/login")
    Observable<HttpResult<LoginRes>> meizuLogin(@Body MeizuParams body);

    /**
     * OPPO登录
     *
     * @param body
     * @return
     */
    @POST("api/oppo/login")
    Observable<HttpResult<LoginRes>> oppoLogin(@Body OppoParams body);

    /**
     * PPTV登录
     *
     * @param body
     * @return
     */
    @POST("api/pptv/login")
    Observable<HttpResult<LoginRes>> pptvLogin(@Body PptvParams body);

    /**
     * tianyu登录
     *
     * @param body
     * @return
     */
    @POST("api/tianyu/login")
    Observable<HttpResult<LoginRes>> tianyuLogin(@Body HashMap body);

    /**
     * yaoyiyao登录
     *
     * @param body
     * @return
     */
    @POST("api/yaoyiyao/login")
    Observable<HttpResult<LoginRes>> yaoYiYaoLogin(@Body HashMap body);

    /**
     * 联想登录
     *
     * @param body
     * @return
     */
    @POST("api/lianXiang/login")
    Observable<HttpResult<LoginRes>> lenovoLogin(@Body HashMap<String, String> body);

    /**
     * vivo登录
     *
     * @param body
     * @return
     */
    @POST("api/vivo/login")
    Observable<HttpResult<LoginRes>> vivoLogin(@Body HashMap body);

    /**
     * 人人SDK签名
     *
     * @param body
     * @return
     */
    @POST("api/renren/getSign")
    Observable<HttpResult<String>> renRenGetSign(@Body HashMap body);

    /**
     * 人人登录
     *
     * @param body
     * @return
     */
    @POST("api/renren/login")
    Observable<HttpResult<LoginRes>> renRenLogin(@Body HashMap body);

    /**
     * MSDK登录
     *
     * @param body
     * @return
     */
    @POST("api/yyb/login")
    Observable<HttpResult<LoginRes>> mSdkLogin(@Body MsdkParams body);

    /**
     * niguang登录
     *
     * @param body
     * @return
     */
    @POST("api/niguang/login")
    Observable<HttpResult<LoginRes>> niGuangLogin(@Body HashMap<String, String> body);

    /**
     * qidian登录
     *
     * @param body
     * @return
     */
    @POST("api/qidian/login")
    Observable<HttpResult<LoginRes>> qiDianLogin(@Body HashMap<String, String> body);

    /**
     * dqd登录
     *
     * @param body
     * @return
     */
    @POST("api/dqd/login")
    Observable<HttpResult<LoginRes>> dqdLogin(@Body HashMap body);

    /**
     * 百度SDK登录接口
     *
     * @param body
     * @return
     */
    @POST("api/bd/game/login")
    Observable<HttpResult<LoginRes>> baiduLogin(@Body HashMap<String, String> body);

    /**
     * 360登录接口
     *
     * @param body
     * @return
     */
    @POST("api/qihoo/login")
    Observable<HttpResult<LoginRes>> qiHooLogin(@Body HashMap body);

    /**
     * AnySDK登录接口
     *
     * @param body
     * @return
     */
    @POST("api/anySdk/login")
    Observable<HttpResult<LoginRes>> anySdkLogin(@Body AnySdkParams body);


    /**
     * 查询用户收货地址
     *
     * @param
     * @return
     */
    @POST("api/user/receiver/info")
    Observable<HttpResult<ReceiveInfo>> queryUserReceiveInfo();

    /**
     * 更新用户收货地址
     *
     * @param
     * @return
     */
    @POST("api/user/receiver/update")
    Observable<HttpResult<String>> updateUserReceiveInfo(@Body ReceiveInfoParams body);

    /**
     * 游客登录
     *
     * @param
     * @return
     */
    @POST("api/login/visitor")
    Observable<HttpResult<String>> youkeLogin(@Body YouKeLoginParams body);

    /**
     * 汇聚支付
     *
     * @param
     * @return
     */
    @POST("trading/api/order/huiju/pay")
    Observable<HttpResult<String>> joinPay(@Body HashMap body);

    /**
     * 极光注册
     */
    @POST("push/api/message/userreginfo/save")
    Observable<HttpResult<String>> jpushUpload(@Body HashMap hashMap);

    /**
     * 上传图片
     *
     * @param
     * @return
     */
    @Multipart
    @POST("api/user/info/updateHeadImg")
    Observable<HttpResult<String>> upLoadImage(@Part MultipartBody.Part imgFile);

    /**
     * * 上传本地图片
     *
     * @param picNum 图片编号
     * @return
     */
    @POST("api/user/info/updateDefaultHeadImg/{picNum}")
    Observable<HttpResult<String>> upLoadLocalImage(@Path("picNum") String picNum);

    /**
     * 统计接口
     *
     * @param
     * @return
     */
    @POST("/")
    Observable<Object> hadoopEvent(@Body HashMap body);

    /**
     * 统计接口
     *
     * @param
     * @return
     */
    @Multipart
    @POST("am/log/v1/json")
    Observable<HttpResult<String>> hadoopEventNew(@PartMap Map<String, RequestBody> body);

    /**
     * Sends NickNameParams as the serialized body; the payload that comes back is a plain String,
     * not an updated User.
     */
    @POST("api/user/info/updateNickName")
    Observable<HttpResult<String> > updateNickName(@Body NickNameParams nickNameParams);

    /**
     * Asks whether the account has a QQ binding; the answer is parsed into BindStatus rather than
     * a String, unlike most account calls here.
     */
    @POST("api/app/qq/bindStatus")
    Observable<HttpResult<BindStatus>> getIsQQBind(@Body QQBindStateParams qqBindStateParams);

    /**
     * The WeChat counterpart of getIsQQBind: it has the same BindStatus result shape but its own
     * parameter type and path.
     */
    @POST("api/app/wechat/bindStatus")
    Observable<HttpResult<BindStatus>> getIsWeiXinBind(@Body WxBindStateParams wxBindStateParams);

    //新订单统一创建

    @POST("platform/api/trans/order/new/create")
    Observable<HttpResult<OrderInfo>> creatOrderNew(@Body HashMap<String, Object> body);


    /**
     * Order creation at the older order/create path takes only String values and yields
     * OrderResult. creatOrderNew above posts to order/new/create with Object values and yields
     * OrderInfo, so the two calls are not interchangeable.
     */
    @POST("platform/api/trans/order/create")
    Observable<HttpResult<OrderResult>> createOrder(@Body HashMap<String, String> createOrder);


    /**
     * Returns a List of PayTypeBean inside the HttpResult, the only endpoint here whose payload is
     * a collection; PayMethodParams is sent as the body.
     */
    @POST("trading/api/paytype/init")
    Observable<HttpResult<List<PayTypeBean>>> getPayType(@Body PayMethodParams payMethodParams);

    /**
     * Takes no parameters, so the POST has no body and the version check depends only on the URL
     * and on whatever headers the HTTP client adds.
     */
    @POST("platform/api/app/version")
    Observable<HttpResult<UpdateInfo>> versionUpdate();


    /**
     * 第三方游客登录接口
     *
     * @param
     * @return
     */
    @POST("api/third/visitor")
    Observable<HttpResult<String>> thirdVisitorLogin();

    /**
     * Checks whether visitor login is allowed; like the other parameterless endpoints, it posts no
     * body and returns a String payload the caller interprets.
     */
    @POST("api/login/checkVisitor")
    Observable<HttpResult<String>> canYouKeLogin();

    /**
     * Logs out on the server with a bodyless POST; nothing in this method clears local account
     * state.
     */
    @POST("api/login/logout")
    Observable<HttpResult<String>> logOut();

    /**
     * 获取支付品牌
     * @param
     * @return
     */
    @POST("platform/api/trans/pay/brand")
    Observable<HttpResult<String>> getBrand();

    /**
     * 查询订单结果
     *
     * @param orderNo
     * @return
     */
    @POST("platform/api/trans/order/info/{orderSn}")
    Observable<HttpResult<SearchOrderResult>> searchOrderResult(@Path("orderSn") String orderNo);
    /**
     * #Egg注册
     * @param body
     * @return
     */
    @POST("app/fish/api/eggsearn/create")
    Observable<HttpResult<String>> EggRegister(@Body Map<String, String> body);

    /**
     * Binds the device's push token, sent as a PushToken body.
     */
    @POST("platform/api/push/device/bind")
    Observable<HttpResult<String>> updatePushToken(@Body PushToken body);

    /**
     * Unlike updatePushToken, this call takes no token and sends only the URL and request headers.
     */
    @POST("platform/api/push/device/unBind")
    Observable<HttpResult<String>> unBindPushToken();

    /**
     * 激活和设置提交的信息
     * @param
     * @return
     */
    @POST("api/device/record")
    Observable<HttpResult<String>> appInfoUpdate(@Body AppRecordParams body);
}
