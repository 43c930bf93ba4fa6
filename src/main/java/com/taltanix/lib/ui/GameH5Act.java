/*
 * Hosts an H5 game page in the base web activity. It adds a floating menu with back and close
 * buttons and a loading panel driven by page progress. Screen orientation is chosen on each resume
 * from the page URL, and the JavaScript bridge object is supplied by getAppJsCaller.
 */
package com.taltanix.lib.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.taltanix.lib.core.R;
import com.taltanix.lib.pay.AppJsInterfaceCaller;
import com.taltanix.lib.ui.base.BaseWebAct;
import com.taltanix.lib.view.floatmenu.floatingmenubutton.FloatingMenuButton;
import com.taltanix.lib.view.floatmenu.floatingmenubutton.subbutton.FloatingSubButton;

/**
 * 对应h5游戏的 activity
 *
 */
public class GameH5Act extends BaseWebAct {
    private FloatingMenuButton float_menu;
    private LinearLayout ll_loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first, because initListener dereferences float_menu.
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        // A URL containing "vertical" anywhere, for example ".../game?mode=vertical", locks
        // portrait; every other URL locks landscape.
        if(url.indexOf("vertical")!=-1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onResume();
    }

    private void initView(){
        float_menu = (FloatingMenuButton) findViewById(R.id.float_menu);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
    }

    /**
     * 事件监听
     */
    private void initListener(){
        // Both sub-buttons are inflated from the same float_item layout and differ only in
        // background icon and click handler.
        FloatingSubButton backButton = (FloatingSubButton) View.inflate(this, R.layout.float_item, null);
        backButton.setBackgroundResource(R.mipmap.back_icon);

        FloatingSubButton closeButton = (FloatingSubButton) View.inflate(this, R.layout.float_item, null);
        closeButton.setBackgroundResource(R.mipmap.close_icon);

        float_menu.addFloatingSubButton(backButton);
        float_menu.addFloatingSubButton(closeButton);


        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Back walks the web history first and closes the activity only when there is no
                // earlier page or no web view at all.
                if(webView!=null){
                    if(webView.canGoBack())
                        webView.goBack();
                    else
                        finish();
                }else{
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public Object getAppJsCaller() {
        // Returns a new bridge object on every call, bound to this activity.
        return new AppJsInterfaceCaller(this);
    }

    @Override
    protected ViewGroup initViewLayout() {
        return (ViewGroup) View.inflate(this, R.layout.web_view_layout, null);
    }

    @Override
    protected void onProgress(int progress) {
        // At 100 the panel is hidden; any lower value, for example 30 after a new navigation,
        // makes it visible again if it was hidden.
        if(ll_loading!=null){
            if(progress==100)
                ll_loading.setVisibility(View.GONE);
            else{
                if(ll_loading.getVisibility()==View.GONE)
                    ll_loading.setVisibility(View.VISIBLE);
            }
        }
    }
}
