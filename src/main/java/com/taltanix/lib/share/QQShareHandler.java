/*
 * Builds a Bundle for Tencent's shareToQQ from a ShareBean and sends it through the QQ API object
 * held by ThirdPartyManager. Content type 1 sends only a local image path, and type 2 sends a
 * title, icon URL, summary and target link. Platform 4 adds a cflag of 1.
 */
package com.taltanix.lib.share;

import android.app.Activity;
import android.os.Bundle;

import com.taltanix.lib.bean.ShareBean;
import com.taltanix.lib.login.ThirdPartyManager;
import com.tencent.tauth.Tencent;

/**
 * QQ分享
 */
public class QQShareHandler implements ShareHandler {

    @Override
    public void share(Activity activity, ShareBean shareContent, ShareListener shareListener) {
        Tencent tencent = ThirdPartyManager.getInstance().getQQApi();

        Bundle params = new Bundle();
        switch (shareContent.getShareContentType()) {
            case 1:
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", shareContent.getContentUrl());
                break;
            case 2:
                params.putInt("req_type", 1);
                params.putString("title", shareContent.getTitle());
                params.putString("imageUrl", shareContent.getIconUrl());
                params.putString("summary", shareContent.getContentText());
                params.putString("targetUrl", shareContent.getContentUrl());
                break;
        }
        if (shareContent.getSharePlat() == 4) {
            params.putInt("cflag", 1);
        }

        // No listener is passed to shareToQQ, so shareListener gets no call from this handler.
        tencent.shareToQQ(activity, params, null);
    }
}
