package com.taltanix.lib.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the pay screens: the hidden web view that opens H5 pay pages, and the checks for the
 * pay apps being installed (the callers show their own toast when one is missing).
 */
public abstract class BasePayAct extends Activity {

    private static final String PACKAGE_WX = "com.tencent.mm";
    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    /**
     * Sets up a web view for H5 pay pages: script on, and any link that is not http(s) (the pay
     * apps' own schemes) handed to the system so the pay app opens.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setParams(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * True when WeChat is installed.
     */
    protected boolean checkWXInstalled() {
        return isInstalled(PACKAGE_WX);
    }

    /**
     * True when Alipay is installed.
     */
    protected boolean checkAliPayInstalled() {
        return isInstalled(PACKAGE_ALIPAY);
    }

    /**
     * True when mobile QQ is installed.
     */
    protected boolean checkQQInstalled() {
        return isInstalled(PACKAGE_QQ);
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
