/*
 * Opens this app's details page in a chosen app market, or a given web url when that market is
 * missing. Each public method only supplies one market package to toMarket, which tries the market
 * first and falls back to toBrowser.
 */
package com.taltanix.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Description: 跳转到各应用市场的本应用详情页 com.taltanix.lib.utils.ChannelUtils
 * <p>
 * 用 ACTION_VIEW 打开 market://details?id=包名, 并指定市场的包名; 市场未安装时用浏览器打开 url.
 */
public class ChannelUtils {
    private static final String BAIDU = "com.baidu.appsearch";
    private static final String TENCENT = "com.tencent.android.qqdownloader";
    private static final String XIAOMI = "com.xiaomi.market";
    private static final String HUAWEI = "com.huawei.appmarket";
    private static final String QIHOO = "com.qihoo.appstore";
    private static final String OPPO = "com.oppo.market";
    private static final String VIVO = "com.bbk.appstore";
    private static final String MEIZU = "com.meizu.mstore";
    private static final String JINLI = "com.gionee.aora.market";

    public static void toBaiDu(Activity activity, String url) {
        toMarket(activity, BAIDU, url);
    }

    public static void toTencent(Activity activity, String url) {
        toMarket(activity, TENCENT, url);
    }

    public static void toXiaoMi(Activity activity, String url) {
        toMarket(activity, XIAOMI, url);
    }

    public static void toHuaWei(Activity activity, String url) {
        toMarket(activity, HUAWEI, url);
    }

    public static void to360Download(Activity activity, String url) {
        toMarket(activity, QIHOO, url);
    }

    public static void toOppo(Activity activity, String url) {
        toMarket(activity, OPPO, url);
    }

    public static void toVivo(Activity activity, String url) {
        toMarket(activity, VIVO, url);
    }

    public static void toMeizu(Activity activity, String url) {
        toMarket(activity, MEIZU, url);
    }

    public static void toJinLi(Activity activity, String url) {
        toMarket(activity, JINLI, url);
    }

    private static void toMarket(Activity activity, String marketPackage, String url) {
        // The details page is always for the calling app's own package; the url argument is used
        // only by the fallback.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Limits the intent to this one market, so if that market is not installed startActivity
        // throws ActivityNotFoundException instead of opening a chooser.
        intent.setPackage(marketPackage);
        // Keeps the same flag in both paths, so the market or browser opens in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Example: the requested market is absent, so the catch opens url in a browser
            // instead.
            toBrowser(activity, url);
        }
    }

    private static void toBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Not wrapped in a try, so if nothing can open url the ActivityNotFoundException reaches
        // the caller.
        activity.startActivity(intent);
    }
}
