/*
 * Application subclass that sets up the SDK for this build. On create it picks the server host,
 * either the by001.host system property or BasicUrl.BASE_URL. It fills the Core singleton with the
 * build's flavor, channel, ids, debug flag and host, calls init and then configures Configurator.
 * Every other Application hook it overrides, from attachBaseContext to onTerminate, calls super
 * first and then forwards to TaltanixSdkPlugin's singleton.
 */
package com.ralneria.by001;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.StartPageConfig;
import com.taltanix.lib.config.Configurator;
import com.taltanix.lib.constant.BasicUrl;
import com.taltanix.lib.core.R;
import com.taltanix.lib.plugin.TaltanixSdkPlugin;

/**
 * The application: fills Core for this flavor, then configures the SDK and hands the Application
 * hooks on to TaltanixSdkPlugin.
 */
public class GameApplication extends Application {

    /**
     * Fixed ids handed to Core in onCreate; the WX, QQ and QY keys reach it through setWXAppId,
     * setQQAppId and setQYKey.
     */
    private static final String GAME_ID = "1";
    private static final String MARKET_ID = "1";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QY_KEY = "YOUR_QIYU_APP_KEY";

    /**
     * The game's server. The system property "by001.host" points every base URL (member, pay,
     * push and statistics) at another server, e.g. the stand-in of the start and the tests.
     */
    public static final String HOST_PROPERTY = "by001.host";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the Application already holds its base context when the plugin
        // receives it.
        TaltanixSdkPlugin.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // host is the property value when set, otherwise BasicUrl.BASE_URL's url; e.g. with
        // by001.host unset, both setHost and setPayURL get BASE_URL's url.
        String host = System.getProperty(HOST_PROPERTY, BasicUrl.BASE_URL.getUrl());
        BasicUrl.BASE_HADOOP_URL.setUrl(System.getProperty(HOST_PROPERTY));
        // Every value is set through the chained calls before init() runs last; the start page
        // uses R.mipmap.start_page with the number 2000 passed to StartPageConfig.create.
        Core.getInstance()
                .setApplication(this)
                .setFlavor(BuildConfig.FLAVOR)
                .setChannelId(BuildConfig.channel)
                .setGameId(GAME_ID)
                .setMarketId(MARKET_ID)
                .setWXAppId(WX_APP_ID)
                .setQQAppId(QQ_APP_ID)
                .setQYKey(QY_KEY)
                .setDebug(BuildConfig.LOG_DEBUG)
                .setHost(host)
                .setPayURL(host)
                .setStartPageConfig(StartPageConfig.create(R.mipmap.start_page, 2000))
                .init();
        // Runs only after Core's init() has returned within this same onCreate.
        Configurator.getInstance().configure();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TaltanixSdkPlugin.getInstance().onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TaltanixSdkPlugin.getInstance().onTrimMemory(this, level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TaltanixSdkPlugin.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TaltanixSdkPlugin.getInstance().onTerminate(this);
    }
}
