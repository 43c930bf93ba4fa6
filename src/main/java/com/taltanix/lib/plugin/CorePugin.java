/*
 * Gives channel proxies empty default bodies for the optional Proxy hooks: reporting,
 * registration, order, permission, account-binding, SDK-page, configuration, state-saving and
 * application-level callbacks. A subclass overrides only the hooks its channel uses. It must still
 * implement the nine methods left abstract: initApplication, bindMainActivityLifeCircle,
 * onActivityResult, onNewIntent, pay, login, autoLogin, logout and onKeyBackDown.
 */
package com.taltanix.lib.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taltanix.lib.login.LoginResultLisenter;

public abstract class CorePugin implements Proxy {

    @Override
    public void reportUserInfo(String userInfo) {}

    @Override
    public void onRegister(int registerChannel,Boolean newRegister) {}

    @Override
    public void onLoginSuccess(String userId) {}

    @Override
    public void onOrderCreated(String orderNo,String currency,float amount) {}

    @Override
    public void onRequestPermissionsResult( Activity activity, int requestCode, String[] permissions, int[] grantResults ){}

    /**
     * The default never calls loginResultLisenter, so a caller gets no bind result unless a
     * subclass overrides this.
     */
    @Override
    public void bindToThirdAccount( Activity context, LoginResultLisenter loginResultLisenter ){}

    @Override
    public void enterSDKPage( int type ) {}

    //=====onConfigurationChanged====//

    @Override
    public void onConfigurationChanged( Activity context, Configuration newConfig ){}
    @Override
    public void onRestoreInstanceState( Activity context, Bundle savedInstanceState ){}
    @Override
    public void onSaveInstanceState( Activity context, Bundle outState ){}
    @Override
    public void attachBaseContext( Application app, Context base ){}
    @Override
    public void onLowMemory( Application app ){}
    @Override
    public void onTrimMemory( Application app, int level ){}
    @Override
    public void onAppConfigurationChanged( Application app, Configuration newConfig ){}
    @Override
    public void onTerminate( Application app ){}

}
