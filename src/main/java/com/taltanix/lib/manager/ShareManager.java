/*
 * Starts a share from a JSON description and reports the result to one ShareListener, which this
 * shared instance keeps between the start and the platform callback. share parses the string with
 * fastjson into a ShareBean and hands it to ShareBuilder. The host must then forward WeChat
 * results to shareWxResult, or QQ activity results to shareQQResult. Each result path calls the
 * listener at most once and then clears it, so a later result finds no listener.
 */
package com.taltanix.lib.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.bean.ShareBean;
import com.taltanix.lib.login.ThirdPartyManager;
import com.taltanix.lib.share.ShareBuilder;
import com.taltanix.lib.share.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享管理
 */

public class ShareManager {

    /**
     * Result codes accepted by shareWxResult.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int CANCEL = 2;

    private ShareManager() {
    }

    public static final ShareManager getInstance() {
        return ShareManagerHolder.shareManager;
    }

    private static final class ShareManagerHolder {
        private static final ShareManager shareManager = new ShareManager();
    }

    /**
     * Listener of the share in progress. It is replaced by each share call and set to null once a
     * result has been delivered.
     */
    private ShareListener shareListener;

    public void share(Activity activity, String shareStr, ShareListener shareListener) {
        this.shareListener = shareListener;
        // An empty share string or a null activity fails at once through shareError, before any
        // parsing.
        if (TextUtils.isEmpty(shareStr) || activity == null) {
            if (this.shareListener != null) {
                this.shareListener.shareError("分享失败");
            }
            return;
        }
        ShareBean shareBean = JSON.parseObject(shareStr, ShareBean.class);
        new ShareBuilder(activity).setShareContent(shareBean).setShareListener(shareListener).share();
    }

    /**
     * 微信分享结果回调
     */
    public void shareWxResult(int shareCode) {
        // A code other than the three constants triggers no callback but still clears the listener
        // below.
        if (this.shareListener == null)
            return;
        switch (shareCode) {
            case SUCCESS:
                this.shareListener.shareSuccess();
                break;
            case CANCEL:
                this.shareListener.shareCancel();
                break;
            case ERROR:
                this.shareListener.shareError("分享失败");
                break;
        }
        this.shareListener = null;
    }

    /**
     * QQ分享结果回调
     */
    public void shareQQResult(int requestCode, int resultCode, Intent data) {
        ThirdPartyManager.getInstance().getQQApi();//先获取QQ接口实例
        // Whichever of the methods below the SDK calls is mapped onto the matching listener
        // callback, and the listener is then cleared.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (ShareManager.this.shareListener != null) {
                    ShareManager.this.shareListener.shareSuccess();
                }
                ShareManager.this.shareListener = null;
            }

            @Override
            public void onError(UiError uiError) {
                if (ShareManager.this.shareListener != null) {
                    ShareManager.this.shareListener.shareError(uiError.errorMessage);
                }
                ShareManager.this.shareListener = null;
            }

            @Override
            public void onCancel() {
                if (ShareManager.this.shareListener != null) {
                    ShareManager.this.shareListener.shareCancel();
                }
                ShareManager.this.shareListener = null;
            }
        });
    }
}
