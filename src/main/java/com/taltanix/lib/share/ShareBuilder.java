/*
 * Collects an activity, a ShareBean and an optional listener, then share() picks a handler from
 * the bean's platform value and delegates to it. Platforms 1 and 2 go to WXShareHandler and
 * platforms 3 and 4 go to QQShareHandler. The chosen handler is kept in a field and reused by
 * later calls while the platform family stays the same.
 */
package com.taltanix.lib.share;

import android.app.Activity;

import com.taltanix.lib.bean.ShareBean;

public class ShareBuilder {

    private Activity activity;

    private ShareBean shareContent;

    private ShareHandler shareHandler;

    private ShareListener shareListener;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }


    public ShareBuilder setShareContent(ShareBean shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public ShareBuilder setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }


    public void share() {
        // A missing bean is reported through the listener, if there is one, and nothing is shared.
        if (shareContent == null) {
            if (shareListener != null) {
                shareListener.shareError("shareContent not be null");
            }
            return;
        }
        switch (shareContent.getSharePlat()) {
            case 1:
            case 2:
                if (shareHandler == null || shareHandler instanceof QQShareHandler) {
                    shareHandler = new WXShareHandler();
                }
                break;
            case 3:
            case 4:
                if (shareHandler == null || shareHandler instanceof WXShareHandler) {
                    shareHandler = new QQShareHandler();
                }
                break;

        }
        shareHandler.share(activity, shareContent, shareListener);
    }
}
