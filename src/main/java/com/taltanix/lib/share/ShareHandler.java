package com.taltanix.lib.share;

import android.app.Activity;

import com.taltanix.lib.bean.ShareBean;

/**
 * 具体分享接口规范
 */
public interface ShareHandler {

    /**
     * 具体分享业务逻辑处理
     */
    void share(Activity activity, ShareBean shareContent, ShareListener shareListener);
}
