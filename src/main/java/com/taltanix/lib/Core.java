/*
 * Holds one process-wide set of SDK settings, from the Application and channel ids to service
 * keys, URLs, a debug flag, a start-page config and a Handler. getInstance returns the single
 * Core, and every setter returns that same object so setup can be chained. Nothing is validated or
 * defaulted: each value stays null, or false, until its setter runs.
 */
package com.taltanix.lib;

import android.app.Application;
import android.os.Handler;

import com.taltanix.lib.bean.StartPageConfig;
import com.taltanix.lib.manager.DeviceInfoManager;

/**
 * Description: com.taltanix.lib.Core
 */
public class Core {
    private Application application;
    private String gameId;
    private String channelId;
    private String marketId;
    private String channelName;//渠道名
    private String WXAppId;
    private String QQAppId;
    private String host;
    private boolean isDebug;
    private String flavor;
    private String payURL;
    /**
     * Null until init or setHandler runs; whichever of the two is called last wins.
     */
    private Handler handler;
    private String UMAppKey;
    private String UMAppChannel;
    private String UMAppSecret;
    private String QYKey;
    private StartPageConfig startPageConfig;

    /**
     * Private so that the only instance is the one CoreHolder builds.
     */
    private Core() {
    }

    public static Core getInstance() {
        return CoreHolder.core;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so init must run on a thread
     * that has one, such as the main thread, or the constructor throws. Calling it again replaces
     * the earlier Handler.
     */
    public Core init() {
        handler = new Handler();
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public Core setApplication(Application application) {
        this.application = application;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public Core setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public Core setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * Not kept in a field: each call asks DeviceInfoManager again, so the result follows whatever
     * that manager holds at the time.
     */
    public String getDeviceId() {
        return DeviceInfoManager.getInstance().getDeviceNum();
    }

    public String getMarketId() {
        return marketId;
    }

    public Core setMarketId(String marketId) {
        this.marketId = marketId;
        return this;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Lets callers supply a Handler on another Looper instead of calling init; a later init()
     * overwrites it.
     */
    public Core setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Core setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public Core setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public String getWXAppId() {
        return WXAppId;
    }

    public Core setWXAppId(String WXAppId) {
        this.WXAppId = WXAppId;
        return this;
    }

    public String getQQAppId() {
        return QQAppId;
    }

    public Core setQQAppId(String QQAppId) {
        this.QQAppId = QQAppId;
        return this;
    }

    public String getHost() {
        return host;
    }

    public Core setHost(String host) {
        this.host = host;
        return this;
    }

    public String getFlavor() {
        return flavor;
    }

    public Core setFlavor(String flavor) {
        this.flavor = flavor;
        return this;
    }

    public String getPayURL() {
        return payURL;
    }

    public Core setPayURL(String payURL) {
        this.payURL = payURL;
        return this;
    }

    public String getUMAppKey() {
        return UMAppKey;
    }

    public Core setUMAppKey(String UMAppKey) {
        this.UMAppKey = UMAppKey;
        return this;
    }

    public String getUMAppChannel() {
        return UMAppChannel;
    }

    public Core setUMAppChannel(String UMAppChannel) {
        this.UMAppChannel = UMAppChannel;
        return this;
    }

    public String getUMAppSecret() {
        return UMAppSecret;
    }

    public Core setUMAppSecret(String UMAppSecret) {
        this.UMAppSecret = UMAppSecret;
        return this;
    }

    public String getQYKey() {
        return QYKey;
    }

    public Core setQYKey(String QYKey) {
        this.QYKey = QYKey;
        return this;
    }

    public StartPageConfig getStartPageConfig() {
        return startPageConfig;
    }

    public Core setStartPageConfig(StartPageConfig startPageConfig) {
        this.startPageConfig = startPageConfig;
        return this;
    }

    /**
     * The JVM loads this holder only when getInstance first reads core, and class initialisation
     * runs once under the JVM's lock, so exactly one Core is created, lazily, without explicit
     * synchronisation.
     */
    private static final class CoreHolder {
        private static final Core core = new Core();
    }
}
