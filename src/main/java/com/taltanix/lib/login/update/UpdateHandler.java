/*
 * Sends profile changes and receive-info queries to the user-info service and passes each outcome
 * to a listener from the caller. Each network method builds a service for Constants.BASIC_UIC_URL,
 * applies RxUtils.defaultSchedulers and subscribes with an HttpResultSubscriber. That subscriber's
 * onSuccess and onError forward to the listener and skip it when it is null. A successful nickname
 * change or avatar upload also writes the new value into AccountManager, which re-caches the user
 * and posts an info-changed event.
 */
package com.taltanix.lib.login.update;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.bean.NickNameParams;
import com.taltanix.lib.bean.ReceiveInfo;
import com.taltanix.lib.bean.ReceiveInfoParams;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.dialog.UploadPhotoListener;
import com.taltanix.lib.login.RequestUserReceiveInfoListener;
import com.taltanix.lib.login.regisit.RequestListener;
import com.taltanix.lib.manager.AccountManager;
import com.taltanix.lib.manager.SelectPhotoManager;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;

public class UpdateHandler {
    /** 更新昵称 */
    public void updateNickName(String nickName, final RequestListener requestListener) {
        // When a listener is present, a name with any character that containsEmoji flags is
        // refused here with a message and no request is sent; a null or empty name skips the
        // check.
        if(!TextUtils.isEmpty(nickName) && containsEmoji(nickName) && requestListener != null) {
            requestListener.requestError("昵称不支持emoji表情哦~");
            return;
        }
        NickNameParams params = new NickNameParams();
        params.setNickName(nickName);
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .updateNickName(params)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The cached user changes only after the server accepts the name, so a
                        // failed request leaves the stored nickname as it was.
                        AccountManager.getInstance().updateNickName(nickName);
                        if(requestListener != null) {
                            requestListener.requestSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if(requestListener != null) {
                            // Only the throwable's message reaches the caller; the error code is
                            // dropped.
                            requestListener.requestError(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns true at the first UTF-16 unit that fails isNonEmojiCharacter, so a name holding a
     * character written as a surrogate pair returns true at its first half. An empty string
     * returns false, and a null string throws NullPointerException because length is called
     * unconditionally.
     */
    public static boolean containsEmoji(String nickName) {
        int len = nickName.length();

        for (int i = 0; i < len; i++) {
            char codePoint = nickName.charAt(i);
            if (!isNonEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts NUL, tab, line feed, carriage return and the units 0x20–0xD7FF and 0xE000–0xFFFD.
     * Everything else counts as emoji: the other control characters, 0xFFFE, 0xFFFF and every
     * surrogate half 0xD800–0xDFFF. Any character beyond the Basic Multilingual Plane is therefore
     * caught through its surrogate pair.
     */
    private static boolean isNonEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /** 更新头像 */
    public void updateAvatar(Activity activity, UploadPhotoListener listener) {
        // Hands the listener straight to SelectPhotoManager's dialog; no request is sent from
        // here.
        SelectPhotoManager.getInstance().showSelectPhotoDialog(activity, listener);
    }

    public void updateLocalAvatar(String filePath, final UploadPhotoListener uploadPhotoListener) {
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .upLoadLocalImage(filePath)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The response string is stored as the user's head image and also passed
                        // unchanged to uploadSuccess, so both hold the same new avatar value.
                        AccountManager.getInstance().updateHeadImage(response);
                        if (uploadPhotoListener != null) {
                            uploadPhotoListener.uploadSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if (uploadPhotoListener != null) {
                            uploadPhotoListener.uploadFail(e.getMessage());
                        }
                    }
                });
    }

    /** 更新收货信息 */
    public void updateUserReceiveInfo(String address,String name,String phone, final RequestListener requestListener) {
        // Address, name and phone are sent as given, with no local checks; success only reports
        // completion, and the local user is left unchanged.
        ReceiveInfoParams params = new ReceiveInfoParams();
        params.setReceiverAddress(address);
        params.setReceiverName(name);
        params.setReceiverPhone(phone);
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .updateUserReceiveInfo(params)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if(requestListener != null) {
                            requestListener.requestSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if(requestListener != null) {
                            requestListener.requestError(e.getMessage());
                        }
                    }
                });
    }

    /** 获取收获信息 */
    public void getUserReceiveInfo(final RequestUserReceiveInfoListener userReceiveInfoListener) {
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .queryUserReceiveInfo()
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<ReceiveInfo>() {
                    @Override
                    public void onSuccess(ReceiveInfo response) {
                        if(userReceiveInfoListener != null) {
                            // The ReceiveInfo result reaches the listener as a fastjson string,
                            // not as an object.
                            userReceiveInfoListener.requestSuccess(JSON.toJSONString(response));
                        }
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if(userReceiveInfoListener != null) {
                            userReceiveInfoListener.requestFailed(e.getMessage());
                        }
                    }
                });
    }
}
