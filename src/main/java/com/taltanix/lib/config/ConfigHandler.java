/*
 * Singleton callback that sets up the SDK when its hook fires. It first initializes the
 * application manager. Only in the app's main process does it point the URL enums at Core's host
 * and pay URLs, install the logger adapter, and start the device info, third-party login and QiYu
 * managers. YouMeng and JPush setup runs on a new background-priority thread, which is started on
 * every call in every process.
 */
package com.taltanix.lib.config;

import com.taltanix.lib.Core;
import com.taltanix.lib.constant.BasicUrl;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.login.ThirdPartyManager;
import com.taltanix.lib.manager.ApplicationManager;
import com.taltanix.lib.manager.DeviceInfoManager;
import com.taltanix.lib.manager.JPushManager;
import com.taltanix.lib.manager.QiYuManager;
import com.taltanix.lib.manager.YouMengSdkManager;
import com.taltanix.lib.utils.AndroidUtils;
import com.taltanix.lib.utils.LogerAdapter;
import com.orhanobut.logger.Logger;

public class ConfigHandler implements ConfigCallBack {



    private ConfigHandler() {
    }



    /**
     * The holder class is loaded only when getInstance first reads it, and JVM class
     * initialization creates the instance exactly once.
     */
    private static final class ConfigHandlerHolder {
        private static final ConfigHandler configHandler = new ConfigHandler();
    }

    public static ConfigCallBack getInstance() {
        return ConfigHandlerHolder.configHandler;
    }


    @Override
    public void configScuess() {
        initSdk();
    }

    private void initSdk() {
        ApplicationManager.getInstance().init();
        if (AndroidUtils.isMainProcess(Core.getInstance().getApplication())) {
            replaceBaseUrl();
            Logger.addLogAdapter(new LogerAdapter(Core.getInstance().isDebug()));
            DeviceInfoManager.getInstance().initDeviceInfo();
            ThirdPartyManager.getInstance().initThirdParty();
            QiYuManager.getInstance().init();

        }

        // A fresh thread is started on each call so these two inits don't block the caller; unlike
        // the block above, they also run outside the main process.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //设置该线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                YouMengSdkManager.getInstance().init();
                JPushManager.getInstance().init();
            }
        }).start();


    }

    /**
     * Constants keeps copied strings, so refreshUrlAddress must follow the setUrl calls or those
     * strings stay stale; empty values from Core leave the defaults in place.
     */
    private void replaceBaseUrl() {
        BasicUrl.BASE_URL.setUrl(Core.getInstance().getHost());
        BasicUrl.BASE_PAY_URL.setUrl(Core.getInstance().getPayURL());
        Constants.refreshUrlAddress();
    }
}
