/*
 * Routes an app's lifecycle, login, payment and reporting calls to one channel-specific Proxy.
 * That proxy is chosen from the build flavor when the lazily created singleton is first obtained.
 * The forwarding methods return at once when no proxy matched, so a build with an unmatched flavor
 * treats them as no-ops, while onKeyBackDown ends the process instead. Activity lifecycle
 * callbacks are folded into bindMainActivityLifeCircle with an ON_* code. initActivity also
 * initializes DeviceInfoManager and may overlay a splash image that hideWelcomePage later removes,
 * and a password-verification listener can be stored and invoked on demand.
 */
package com.taltanix.lib.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltanix.lib.BuildConfig;
import com.taltanix.lib.Core;
import com.taltanix.lib.bean.StartPageConfig;
import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.login.LoginVerifyPasswordListener;
import com.taltanix.lib.manager.DeviceInfoManager;
import com.taltanix.lib.manager.LoginManager;
import com.taltanix.lib.manager.SelectPhotoManager;
import com.taltanix.lib.manager.ShareManager;
import com.taltanix.lib.pay.PayResultListener;
import com.taltanix.lib.proxy.AliProxy;
import com.taltanix.lib.proxy.BaiduProxy;
import com.taltanix.lib.proxy.BaiduStreamProxy;
import com.taltanix.lib.proxy.BdProxy;
import com.taltanix.lib.proxy.DQDProxy;
import com.taltanix.lib.proxy.EggsProxy;
import com.taltanix.lib.proxy.HwProxy;
import com.taltanix.lib.proxy.IqiyiProxy;
import com.taltanix.lib.proxy.JinliProxy;
import com.taltanix.lib.proxy.KuaiShouProxy;
import com.taltanix.lib.proxy.LenovoProxy;
import com.taltanix.lib.proxy.MeizuProxy;
import com.taltanix.lib.proxy.NiGuangProxy;
import com.taltanix.lib.proxy.NormalProxy;
import com.taltanix.lib.proxy.OcpcProxy;
import com.taltanix.lib.proxy.OppoProxy;
import com.taltanix.lib.proxy.PPTVProxy;
import com.taltanix.lib.proxy.QiDianProxy;
import com.taltanix.lib.proxy.QiHooProxy;
import com.taltanix.lib.proxy.RenRenProxy;
import com.taltanix.lib.proxy.SamsungProxy;
import com.taltanix.lib.proxy.TianyuProxy;
import com.taltanix.lib.proxy.TouTiaoProxy;
import com.taltanix.lib.proxy.VivoProxy;
import com.taltanix.lib.proxy.XianWanProxy;
import com.taltanix.lib.proxy.XiaoMiProxy;
import com.taltanix.lib.proxy.YaoYiYaoProxy;
import com.taltanix.lib.proxy.YsdkFkbyProxy;
import com.taltanix.lib.proxy.YsdkProxy;
import com.taltanix.lib.proxy.ZhuaWanProxy;
import com.umeng.analytics.MobclickAgent;

/**
 * Holds no state besides the chosen proxy and the password listener, and implements PuginConstans
 * to use the ON_* codes unqualified.
 */
public class TaltanixSdkPlugin implements PuginConstans {

    /**
     * Assigned only in the constructor and never reassigned afterwards; it is null when the flavor
     * matches no case, which the forwarding methods check before each use.
     */
    private Proxy proxy;

    /**
     * Set by onVerifyPassword, with each call replacing the previous value; while null,
     * startVerifyPassword does nothing.
     */
    private LoginVerifyPasswordListener loginVerifyPasswordListener;

    /**
     * Initialization-on-demand holder: the JVM creates sdkWrapper, and so runs the flavor switch,
     * the first time getInstance touches this class. Class initialization guarantees that creation
     * happens once, even across threads.
     */
    private static final class TaltanixSdkPluginHolder {
        private static final TaltanixSdkPlugin sdkWrapper = new TaltanixSdkPlugin();
    }

    /**
     * Maps a channel key to its Proxy; several keys can share one proxy. The key is the build
     * flavor, so only the "poxiao_iqiyi" case runs in this build.
     */
    private TaltanixSdkPlugin() {
        //分包
        switch (BuildConfig.FLAVOR) {

            // Stacked labels share one block and every block ends with break, so each listed
            // flavor selects exactly one proxy; for example, "fkbyj_normal" and "poxiao" both get
            // NormalProxy.
            case "poxiao":
            case "normal":
            case "bhsh":
            case "fkbyj_normal": {
                proxy = NormalProxy.getInstance();
            }
            break;

            case "fkbyj_oppo":
            case "oppo": {
                proxy = OppoProxy.getInstance();
            }
            break;

            case "fkbyj_huawei":
            case "huawei": {
                proxy = HwProxy.getInstance();
            }
            break;


            case "samsung": {
                proxy = SamsungProxy.getInstance();
            }
            break;


            case "qihoo": {
                proxy = QiHooProxy.getInstance();
            }
            break;

            case "yingyongbao":
            case "yingyongbaozi":
            case "yingyongbaozi2":
            case "yingyongbaozi3": {
                proxy = YsdkProxy.getInstance();
            }
            break;

            case "fkbyj_xiaomi":
            case "xiaomi": {
                proxy = XiaoMiProxy.getInstance();
            }
            break;

            case "lenovo": {
                proxy = LenovoProxy.getInstance();
            }
            break;

            case "meizu":
            case "fkbyj_meizu": {
                proxy = MeizuProxy.getInstance();
            }
            break;

            case "vivo":
            case "fkbyj_vivo": {
                proxy = VivoProxy.getInstance();
            }
            break;

            case "tianyu": {
                proxy = TianyuProxy.getInstance();
            }
            break;



            case "ocpc": {
                proxy=OcpcProxy.getInstance();
            }
            break;

            case "qidian": {
                proxy = QiDianProxy.getInstance();
            }
            break;

            case "fkbyj_yingyongbao": {
                proxy= YsdkFkbyProxy.getInstance();
            }
            break;

            case "pptv": {
                proxy=PPTVProxy.getInstance();
            }
            break;

            case "poxiao_zhuawan": {
                proxy=ZhuaWanProxy.getInstance();
            }
            break;

            case "poxiao_xianwan": {
                proxy=XianWanProxy.getInstance();
            }
            break;

            case "poxiao_kuaishou": {
                proxy=KuaiShouProxy.getInstance();
            }
            break;

            case "poxiao_eggs": {
                proxy=EggsProxy.getInstance();
            }
            break;

            case "yaoyiyao": {
                proxy = YaoYiYaoProxy.getInstance();
            }
            break;

            case "niguang": {
                proxy = NiGuangProxy.getInstance();
            }
            break;

            case "aliuc":
            case "aliyouku":
            case "aliwdj": {
                proxy = AliProxy.getInstance();
            }
            break;


            case "baidu":
            case "baidu91":
            case "baidutb":
            case "baidudk": {
                    proxy= BdProxy.getInstance();
            }
            break;

            case "dqd": {
                proxy = DQDProxy.getInstance();
            }
            break;

            case "toutiao": {
                proxy = TouTiaoProxy.getInstance();
            }
            break;

            case "renren": {
                proxy = RenRenProxy.getInstance();
            }
            break;

            case "jinli": {
                proxy = JinliProxy.getInstance();
            }
            break;

            case "baiduol": {
                proxy = BaiduProxy.getInstance();
            }
            break;
            case "baiduolstream": {
                proxy = BaiduStreamProxy.getInstance();
            }
            break;

            case "poxiao_iqiyi":{
                proxy = IqiyiProxy.getInstance();
            }

            break;
            // Any other flavor leaves proxy null, which turns the forwarders into no-ops and makes
            // onKeyBackDown exit the process.
            default:
        }
    }

    /**
     * Like most forwarders in this class, it returns silently without a proxy, so the caller gets
     * neither an error nor a callback.
     */
    public void onConfigurationChanged( Activity context, Configuration newConfig ) {
        if( proxy == null )
        {
            return;
        }

        proxy.onConfigurationChanged( context, newConfig );
    }

    public void onRestoreInstanceState( Activity context, Bundle savedInstanceState ){
        if( proxy == null )
        {
            return;
        }

        proxy.onRestoreInstanceState( context, savedInstanceState );
    }

    public void onSaveInstanceState( Activity context, Bundle outState ){
        if( proxy == null )
        {
            return;
        }

        proxy.onSaveInstanceState( context, outState );
    }

    public void attachBaseContext( Application app, Context base ) {
        if( proxy == null )
        {
            return;
        }

        proxy.attachBaseContext( app, base );

    }


    public void onLowMemory( Application app ){
        if( proxy == null )
        {
            return;
        }

        proxy.onLowMemory( app );
    }

    public void onTrimMemory( Application app, int level ){
        if( proxy == null )
        {
            return;
        }

        proxy.onTrimMemory( app, level );
    }

    public void onAppConfigurationChanged( Application app, Configuration newConfig ){
        if( proxy == null )
        {
            return;
        }

        proxy.onAppConfigurationChanged( app, newConfig );
    }

    public void onTerminate( Application app ){
        if( proxy == null )
        {
            return;
        }

        proxy.onTerminate( app );
    }


    public void onRequestPermissionsResult( Activity activity, int requestCode, String permissions[], int[] grantResults ) {
        if( proxy == null )
        {
            return;
        }

        proxy.onRequestPermissionsResult( activity, requestCode, permissions, grantResults );

    }

    /**
     * Without a proxy, loginResultLisenter is never called, so a caller waiting for the bind
     * result receives nothing.
     */
    public void bindToThirdAccount( Activity context, LoginResultLisenter loginResultLisenter ){
        if( proxy == null )
        {
            return;
        }

        proxy.bindToThirdAccount( context, loginResultLisenter );
    }

    public void enterSDKPage(int type) {
        if( proxy == null )
        {
            return;
        }

        proxy.enterSDKPage( type );
    }


    /**
     * Returns the same instance on every call; the first call is what triggers construction and
     * proxy selection.
     */
    public static TaltanixSdkPlugin getInstance() {
        return TaltanixSdkPluginHolder.sdkWrapper;
    }


    /**
     * Without a proxy, no channel setup happens here at all; Application-level initialization
     * depends entirely on the proxy's initApplication.
     */
    public void initApplication( Application context ) {

        if( proxy == null )
        {
            return;
        }

        proxy.initApplication( context );

    }


    /**
     * DeviceInfoManager is initialized first, ahead of showWelcomePage, whose delayed task calls
     * DeviceInfoManager.getInstance(). Both run even without a proxy; only the ON_CREATE
     * notification needs one.
     */
    public void initActivity( Activity context ) {

        //初始化DeviceInfoManager
        DeviceInfoManager.init( context );

        // 欢迎页
        showWelcomePage( context );

        if( proxy == null )
        {
            return;
        }
        proxy.bindMainActivityLifeCircle( ON_CREATE, context );

    }

    public void onNewIntent( Intent intent ) {

        if( proxy == null )
        {
            return;
        }
        proxy.onNewIntent( intent );
    }


    /**
     * onStart, onResume, onPause, onStop, onRestart and onDestroy each send their matching code to
     * bindMainActivityLifeCircle: 2, 3, 4, 5, 7 and 6 respectively.
     */
    public void onStart( Activity context ){
        if( proxy == null )
        {
            return;
        }

        proxy.bindMainActivityLifeCircle( ON_START, context );
    }

    /**
     * The Umeng page-statistics call sits after the proxy check, so without a proxy no resume is
     * recorded; onPause does the same, so resume and pause records stay paired.
     */
    public void onResume( Activity context ){

        if( proxy == null )
        {
            return;
        }

        //统计页面
        MobclickAgent.onResume(context);

        proxy.bindMainActivityLifeCircle( ON_RESUME, context );

    }

    public void onPause( Activity context ){

        if( proxy == null )
        {
            return;
        }


        //统计页面
        MobclickAgent.onPause(context);

        proxy.bindMainActivityLifeCircle( ON_PAUSE, context );
    }

    public void onStop( Activity context ){
        if( proxy == null )
        {
            return;
        }
        proxy.bindMainActivityLifeCircle( ON_STOP, context );
    }

    public void onRestart( Activity context ){
        if( proxy == null )
        {
            return;
        }
        proxy.bindMainActivityLifeCircle( ON_RESTART, context );
    }

    public void onDestroy( Activity context ) {

        if( proxy == null )
        {
            return;
        }
        proxy.bindMainActivityLifeCircle( ON_DESTORY, context );
    }

    /**
     * Without a proxy, back finishes the activity and then ends the whole process with status 0,
     * so nothing after this call runs. With a proxy, the proxy alone decides what back does.
     */
    public void onKeyBackDown( Activity context ){
        if( proxy == null )
        {
            context.finish();
            System.exit( 0 );
            return;
        }
        proxy.onKeyBackDown( context );
    }

    /**
     * The QQ login, QQ share and photo-picker managers receive every result first, even when there
     * is no proxy. Each gets the same requestCode, resultCode and data, and the proxy sees them
     * last.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {

        LoginManager.getInstance().qqLoginCallBack( requestCode, resultCode, data );
        ShareManager.getInstance().shareQQResult( requestCode, resultCode, data );
        SelectPhotoManager.getInstance().onActivityResult( requestCode, resultCode, data );

        if( proxy == null )
        {
            return;
        }


        proxy.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * When no proxy matched, payResultListener is never called, so the caller gets no payment
     * result at all.
     */
    public void pay( String payCode, PayResultListener payResultListener ) {
        if( proxy == null )
        {
            return;
        }
        proxy.pay( payCode, payResultListener );

    }

    /**
     * type is passed through unchanged; no mapping from the LOGIN_* constants happens here.
     */
    public void login( Activity context, int type, LoginResultLisenter lisenter ) {

        if( proxy == null )
        {
            return;
        }

        proxy.login( context, type, lisenter );

    }

    public void autoLogin( Activity context, LoginResultLisenter lisenter ){

        if( proxy == null )
        {
            return;
        }

        proxy.autoLogin( context, lisenter );
    }

    /**
     * Adds a full-screen image over the activity's content only when Core has a start-page config
     * with a non-zero drawable id. The open-app event is queued only on that path, so a build
     * without a splash image never queues it from here.
     */
    public static void showWelcomePage( Activity activity ) {
        StartPageConfig startPageConfig = Core.getInstance().getStartPageConfig();
        if( startPageConfig == null || startPageConfig.getStartPageBgResId() == 0 )
        {
            return;
        }

        FrameLayout contentView = ( FrameLayout ) activity.findViewById( android.R.id.content );

        ImageView imageView = new ImageView( activity );
        // FIT_XY stretches the drawable to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType( ImageView.ScaleType.FIT_XY );
        imageView.setImageResource( startPageConfig.getStartPageBgResId() );
        // hideWelcomePage finds the overlay by this exact tag, so the two strings must stay equal.
        imageView.setTag( "SplashScreen" );
        // Added as the last child with MATCH_PARENT in both directions, so the FrameLayout draws
        // it above the existing content and it covers that content entirely.
        contentView.addView( imageView, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );

        // Queues the open-app event 100 ms after the splash view is added.
        Core.getInstance().getHandler().postDelayed( new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.getInstance().addHadoopEventToQueue( DeviceInfoManager.TYPE_OPEN_APP, null );
            }
        }, 100 );
    }

    /**
     * Does nothing when no view carries the tag, for example when showWelcomePage returned early.
     * findViewWithTag returns only the first match, so at most one overlay is removed per call.
     */
    public static void hideWelcomePage( Activity activity ) {
        FrameLayout contentView = ( FrameLayout ) activity.findViewById( android.R.id.content );
        ImageView imageView = ( ImageView ) contentView.findViewWithTag( "SplashScreen" );
        if( imageView != null ) {
            imageView.setVisibility( View.GONE );
            contentView.removeView( imageView );
        }
    }


    public void logOut(){
        if( proxy == null ){
            return;
        }

        proxy.logout();
    }

    public void reportUserInfo(String userInfo) {
        if ( proxy == null ){
            return;
        }

        proxy.reportUserInfo(userInfo);
    }

    /**
     * success is autoboxed into the proxy's Boolean newRegister parameter, so from this path the
     * proxy never receives null.
     */
    public void onRegister(int registerChannel , boolean success) {
        if ( proxy == null ){
            return;
        }

        proxy.onRegister(registerChannel,success);
    }

    public void onLoginSuccess(String userId) {
        if ( proxy == null ){
            return;
        }

        proxy.onLoginSuccess(userId);
    }

    public void onOrderCreated(String orderNo,String currency,float amount) {
        if ( proxy == null ){
            return;
        }
        proxy.onOrderCreated(orderNo,currency,amount);
    }

    /**
     * Returns this so the call can be chained after getInstance(); passing null clears the stored
     * listener.
     */
    public TaltanixSdkPlugin onVerifyPassword(LoginVerifyPasswordListener loginVerifyPasswordListener) {
        this.loginVerifyPasswordListener = loginVerifyPasswordListener;
        return this;
    }
    /**
     * Hands verifyPasswordListener to the stored listener's verifyPassword. When none is stored,
     * the call is dropped and verifyPasswordListener is never invoked from here.
     */
    public void startVerifyPassword(LoginVerifyPasswordListener.VerifyPasswordListener verifyPasswordListener) {
        if (loginVerifyPasswordListener != null) {
            loginVerifyPasswordListener.verifyPassword(verifyPasswordListener);
        }
    }
}
