package com.taltanix.lib.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the H5 game screen: puts a web view under the layout given by initViewLayout(), exposes
 * getAppJsCaller() to the page and loads the "web_url" extra.
 */
public abstract class BaseWebAct extends Activity {

    /**
     * Name under which the page reaches getAppJsCaller().
     */
    public static final String JS_INTERFACE_NAME = "AppJsInterface";

    protected WebView webView;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("web_url");

        ViewGroup rootView = initViewLayout();
        webView = new WebView(this);
        // Added first, so the layout's own views stay above the page.
        rootView.addView(webView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);

        initWebView();
        webView.loadUrl(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(getAppJsCaller(), JS_INTERFACE_NAME);
        // Links stay inside this web view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                onProgress(newProgress);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * The screen's layout; the web view is added to it as its first child.
     */
    protected abstract ViewGroup initViewLayout();

    /**
     * The object the page calls through JS_INTERFACE_NAME.
     */
    public abstract Object getAppJsCaller();

    /**
     * Page load progress, 0 to 100.
     */
    protected abstract void onProgress(int progress);
}
