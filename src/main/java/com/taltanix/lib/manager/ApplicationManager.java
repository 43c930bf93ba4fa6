/*
 * Starts the SDK plugin with the application and reacts to account events that AccountManager
 * posts. init passes the application to TaltanixSdkPlugin and registers an RxBus subscriber for
 * BaseTaltaNixEvent, whose handler runs on the Android main thread.
 */
package com.taltanix.lib.manager;

import com.taltanix.lib.Core;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.bean.User;
import com.taltanix.lib.constant.BaseTaltaNixEvent;
import com.taltanix.lib.net.RxBus;
import com.taltanix.lib.plugin.TaltanixSdkPlugin;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApplicationManager {

    private static final class ApplicationManagerHolder {
        private static final ApplicationManager applicationManager = new ApplicationManager();
    }

    private ApplicationManager() {
    }

    public static ApplicationManager getInstance() {
        return ApplicationManagerHolder.applicationManager;
    }

    /**
     * 初始化方法
     */
    public void init() {
        TaltanixSdkPlugin.getInstance().initApplication(Core.getInstance().getApplication());
        // The subscription is set up off the calling thread, so events posted right after init
        // returns may arrive before the subscriber is attached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RxBus.getInstance().toObservable(BaseTaltaNixEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<BaseTaltaNixEvent>() {
                            @Override
                            public void call(BaseTaltaNixEvent baseTaltaNixEvent) {
                                if (baseTaltaNixEvent.getType() == BaseTaltaNixEvent.TYPE_NOTIFY_USER_LOGIN_OUT) {
                                    // Logout always kicks out through JsToJava; the plugin is told
                                    // only when the event's notifyPlat flag is true, and
                                    // logOutwithOutNotifyPlat sets it to false.
                                    JsToJava.kickOut();
                                    if(baseTaltaNixEvent.isNotifyPlat()) {
                                        TaltanixSdkPlugin.getInstance().logOut();
                                    }
                                } else if (baseTaltaNixEvent.getType() == BaseTaltaNixEvent.TYPE_NOTIFY_USER_LOGIN) {
                                    // The user is read back from AccountManager, which stores it
                                    // before posting; a null user ends handling without sending
                                    // any records.
                                    User user = AccountManager.getInstance().getCurrentUser();
                                    if (user == null) {
                                        return;
                                    }
                                    // The app record is keyed by the user's type, and the queued
                                    // event by both the type and the third-party type.
                                    DeviceInfoManager.sendAppRecord(user.getType());
                                    DeviceInfoManager.getInstance().addHadoopEventToQueue(user.getType(), user.getThirdType());
                                }
                            }
                        });
            }
        }).start();

    }

}
