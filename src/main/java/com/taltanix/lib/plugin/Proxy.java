/*
 * Defines the contract each channel implementation fulfils. TaltanixSdkPlugin holds a single
 * instance, forwards its public calls to it, and skips them when none was chosen. Extending
 * PuginConstans lets implementers use the ON_* and LOGIN_* codes unqualified.
 */
package com.taltanix.lib.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taltanix.lib.login.LoginResultLisenter;
import com.taltanix.lib.pay.PayResultListener;

/**
 * SDK包装类接口
 */
public interface Proxy extends PuginConstans {

    /**
     * Receives the Application from TaltanixSdkPlugin.initApplication, the only caller in this
     * package.
     */
    void initApplication( Application app );

    /**
     * code is one of the ON_* constants from PuginConstans, set by the matching TaltanixSdkPlugin
     * lifecycle method.
     */
    void bindMainActivityLifeCircle( int code,Activity context );

    void onActivityResult( int requestCode, int resultCode, Intent data );

    void onNewIntent( Intent intent );

    /**
     * payCode arrives unchanged from TaltanixSdkPlugin.pay, and since the method returns nothing,
     * results come back only through payResultListener.
     */
    void pay( String payCode,PayResultListener payResultListener );

    /**
     * type is passed unchanged from TaltanixSdkPlugin.login.
     */
    void login( Activity context, int type,LoginResultLisenter loginResultLisenter);

    void autoLogin(Activity context,LoginResultLisenter loginResultLisenter);

    void logout();

    void reportUserInfo(String userInfo);

    /**
     * TaltanixSdkPlugin.onRegister passes its primitive boolean here, so that path never supplies
     * null.
     */
    void onRegister(int registerChannel,Boolean newRegister);

    void onLoginSuccess(String userId);

    void onOrderCreated(String orderNo,String currency,float amount);

    void onConfigurationChanged( Activity context, Configuration newConfig );
    void onRestoreInstanceState( Activity context,Bundle savedInstanceState );
    void onSaveInstanceState( Activity context,Bundle outState );
    void attachBaseContext( Application app, Context base );
    void onLowMemory( Application app );
    void onTrimMemory( Application app, int level );
    void onAppConfigurationChanged( Application app,Configuration newConfig );
    void onTerminate( Application app );

    /**
     * Reached only when a proxy exists; with none, TaltanixSdkPlugin finishes the activity and
     * exits the process instead.
     */
    void onKeyBackDown( Activity context );
    void onRequestPermissionsResult( Activity activity, int requestCode, String[] permissions, int[] grantResults );
    void bindToThirdAccount( Activity context, LoginResultLisenter loginResultLisenter );
    void enterSDKPage(int type);
}
