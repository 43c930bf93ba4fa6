/*
 * Shares a ShareBean to WeChat through the IWXAPI held by ThirdPartyManager, either as a local
 * image or as a web page link. Content type 1 decodes the image file, builds a scaled thumbnail
 * shrunk toward 32 KB and sends it at once. Type 2 loads the icon URL with Glide and sends the
 * page from goShare once loading ends, with or without a thumbnail. Platform value 1 targets a
 * chat session and any other value targets the timeline.
 */
package com.taltanix.lib.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.taltanix.lib.bean.ShareBean;
import com.taltanix.lib.login.ThirdPartyManager;
import com.taltanix.lib.utils.AndroidUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class WXShareHandler implements ShareHandler {


    @Override
    public void share(final Activity activity, final ShareBean shareContent, final ShareListener shareListener) {

        // Content types other than 1 and 2 send nothing.
        switch (shareContent.getShareContentType()) {
            case 1:
                try {
                    // getContentUrl holds a local file path here, and decodeFile returns null when
                    // it cannot decode that file.
                    Bitmap bitmap = BitmapFactory.decodeFile(shareContent.getContentUrl());
                    if (bitmap == null) {
                        if (shareListener != null) {
                            shareListener.shareError("图片分享失败");
                            return;
                        }
                    }
                    WXImageObject imageObject = new WXImageObject(bitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;
                    // The thumbnail is a tenth of the device width and height, so 1080 by 2340
                    // gives 108 by 234, whatever the image's own aspect ratio.
                    Bitmap updateBitmap = Bitmap.createScaledBitmap(bitmap, Integer.valueOf(AndroidUtils.getDeviceWidth()) / 10,
                            Integer.valueOf(AndroidUtils.getDeviceHeight()) / 10, true);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // The first try is lossless PNG; quality is only used by the JPEG retries.
                    int quality = 100;
                    updateBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    byte[] thumbData = output.toByteArray();

                    // 缩略图超过 32KB 时逐步降低 JPEG 质量
                    while (thumbData.length > 32 * 1024 && quality != 10) {
                        output.reset();
                        // Example: a 50 KB PNG is re-encoded as JPEG at 90, then 80 and so on
                        // while it stays over 32768 bytes; at most nine JPEG passes run, the last
                        // at quality 10, whatever the resulting size.
                        quality -= 10;
                        updateBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
                        thumbData = output.toByteArray();
                    }
                    msg.thumbData = thumbData;
                    output.close();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Platform 1 goes to a chat session; every other value, 2 included, goes to
                    // the timeline.
                    if (shareContent.getSharePlat() == 1) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }

                    req.message = msg;
                    ThirdPartyManager.getInstance().getWeiXinApi().sendReq(req);
                    // Both bitmaps are recycled only after sendReq has been called with the
                    // request built from them.
                    bitmap.recycle();
                    updateBitmap.recycle();
                } catch (Exception e) {
                    // With a listener the error is reported and the stack trace is not printed;
                    // without one only the trace is printed.
                    if (shareListener != null) {
                        shareListener.shareError("图片分享失败");
                        return;
                    }
                    e.printStackTrace();
                }
                break;
            case 2:
                //加载图标
                Glide.with(activity).asBitmap().load(shareContent.getIconUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // thumbData receives the icon encoded as PNG, as WeChat reads it.
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        resource.compress(Bitmap.CompressFormat.PNG, 100, output);
                        byte[] iconArray = output.toByteArray();
                        goShare(activity, shareContent, iconArray);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed icon load still shares the page, only without a thumbnail.
                        goShare(activity, shareContent, null);
                    }
                });
                break;
        }
    }

    /**
     * Sends the web page share with the URL, title and description from the bean, and sets
     * thumbnail bytes only when iconArray is non-null.
     */
    public void goShare(Activity activity, ShareBean shareContent, byte[] iconArray) {
        IWXAPI wxApi = ThirdPartyManager.getInstance().getWeiXinApi();
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareContent.getContentUrl();

        WXMediaMessage message = new WXMediaMessage(webPage);
        message.title = shareContent.getTitle();
        message.description = shareContent.getContentText();
        if (iconArray != null) {
            message.thumbData = iconArray;
        }
        SendMessageToWX.Req sendMessageToWx = new SendMessageToWX.Req();
        // The transaction tag joins webpage with the current millisecond time, so requests made in
        // different milliseconds get different tags.
        sendMessageToWx.transaction = "webpage" + System.currentTimeMillis();
        sendMessageToWx.message = message;
        if (shareContent.getSharePlat() == 1) {
            sendMessageToWx.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            sendMessageToWx.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wxApi.sendReq(sendMessageToWx);
    }
}
