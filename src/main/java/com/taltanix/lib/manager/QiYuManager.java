/*
 * Sets up and opens customer-service chat through the Unicorn SDK. init must run before
 * openCSActivity, and it does nothing unless Core supplies a key. The consult source holding build
 * and device details is built once, when the singleton is created. User details are read again
 * each time the chat is opened.
 */
package com.taltanix.lib.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.Core;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.utils.LogUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

/**
 * desc : 七鱼客服管理类
 */
public class QiYuManager {

    /**
     * Built in the constructor and reused on every open, so its channel and device text reflects
     * the values seen at the first getInstance.
     */
    private ConsultSource source;

    private QiYuManager() {
        String noticeContent = "渠道：" + Core.getInstance().getFlavor()
                + "\n渠道号:" + Core.getInstance().getChannelId()
                + "\n设备型号:" + DeviceInfoManager.getInstance().getSystemModel()
                + "\n系统版本:" + DeviceInfoManager.getInstance().getOsName()
                + "\n版本号:" + DeviceInfoManager.getInstance().getVersionNum();
        source = new ConsultSource("", "街机欢乐捕鱼", noticeContent);
    }


    public static final QiYuManager getInstance() {
        return QiYuManagerHolder.qiYuManager;
    }

    public void init() {
        // Without a key the SDK is never initialized, and only an error is logged.
        if (TextUtils.isEmpty(Core.getInstance().getQYKey())) {
            LogUtils.e("qiyu_config", "if you use qiyu,please set the qiyu secret");
            return;
        }

        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        // The image loader returns no bitmap and never calls its listener, so the SDK gets no
        // images from it.
        Unicorn.init(Core.getInstance().getApplication(), Core.getInstance().getQYKey(), options, new UnicornImageLoader() {
            @Override
            @Nullable
            public Bitmap loadImageSync(String uri, int width, int height) {
                return null;
            }

            @Override
            public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {
            }
        });
    }

    public void openCSActivity() {
        User user = AccountManager.getInstance().getCurrentUser();
        String nickName = "";
        String phoneNum = "";
        String userId = "";
        String  gameName="街机欢乐捕鱼";
        // The display game name is chosen by substring of the flavor. The first matching check
        // wins, and any other flavor keeps the default name.
        if(Core.getInstance().getFlavor().contains("fkbyj")){
            gameName="疯狂捕鱼季";
        }else if(Core.getInstance().getFlavor().contains("baiduol")||Core.getInstance().getFlavor().contains("poxiao")){
            gameName="破晓天天捕鱼";
        }
        // With no current user, the id, nickname and phone stay empty strings rather than null.
        if (user != null) {
            nickName = user.getNickName();
            phoneNum = user.getAccount();
            userId = user.getUserId();
        }

        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = userId;

        // Hand-built JSON array. User id, nickname and phone pass through JSON.toJSONString, which
        // quotes and escapes them. Channel id, game name and version are placed inside literal
        // quotes without escaping. The closing bracket is added when data is assigned.
        String prefixData = "[" +
                "{\"key\":\"userId\", \"label\":\"用户ID\", \"value\":" + JSON.toJSONString(userId) + "}," +
                "{\"key\":\"nickname\", \"label\":\"用户昵称\", \"value\":" + JSON.toJSONString(nickName) + "}," +
                "{\"key\":\"cmdname\", \"label\":\"渠道号\", \"value\":\""+Core.getInstance().getChannelId()+"\"}," +
                "{\"key\":\"gamename\", \"label\":\"游戏名称\", \"value\":\""+gameName+"\"}," +
                "{\"key\":\"ismobilevalied\", \"label\":\"手机认证\", \"value\":" + JSON.toJSONString(phoneNum) + "}," +
                "{\"key\":\"version\", \"label\":\"版本号\", \"value\":\"" + DeviceInfoManager.getInstance().getVersionNum() + "\"}"
                ;

        userInfo.data = prefixData + "]";
        Unicorn.setUserInfo(userInfo);
        Unicorn.openServiceActivity(Core.getInstance().getApplication(), "客服中心", source);
    }


    private static final class QiYuManagerHolder {
        private final static QiYuManager qiYuManager = new QiYuManager();
    }
}
