/*
 * Initializes the JPush SDK with the app's channel and debug flag, keeps the registration ID it
 * returns, and uploads that ID to the push backend along with device details from
 * DeviceInfoManager. init must run first, since it resets the alias sequence and reads regID.
 * upload can be called again later with a user alias to link the registration to that user.
 */
package com.taltanix.lib.manager;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.taltanix.lib.Core;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.AndroidUtils;

import java.util.HashMap;

public class JPushManager {

    /**
     * Set once by init and not refreshed afterwards.
     */
    String regID="";

    /**
     * Request number passed to JPushInterface.setAlias; init resets it to 1.
     */
    int sequence;

    String extras="";

    private JPushManager(){

    }

    public static JPushManager getInstance(){
        return JPushManagerHolder.jpushManager;
    }

    private static final class JPushManagerHolder{
        private static final JPushManager jpushManager=new JPushManager();
    }

    public void init(){
        sequence=1;
        String channelId=Core.getInstance().getChannelId();
        Application application= Core.getInstance().getApplication();
        JPushInterface.setDebugMode(Core.getInstance().isDebug());
        JPushInterface.init(application);
        JPushInterface.setChannel(application,channelId);
        regID=JPushInterface.getRegistrationID(application);
        upload("");
    }

    public void setAlias(String alias){
        // Post-increment, so the first call after init sends 1 and the next sends 2.
        JPushInterface.setAlias(Core.getInstance().getApplication(),sequence++,alias);
    }

    public String getRegID() {
        return regID;
    }

    public void upload(String alias){
        final DeviceInfoManager manager=DeviceInfoManager.getInstance();
        HashMap map=new HashMap();
        map.put("alias",alias);
        // The area is the geocoded city, which stays empty until a lookup finishes.
        map.put("area",manager.getCity());
        // The channel ID must be numeric, or Long.parseLong throws NumberFormatException before
        // any request is made.
        map.put("channel",Long.parseLong(Core.getInstance().getChannelId()));
        map.put("deviceNum",manager.getDeviceNum());
        map.put("ip",manager.getIp());
        map.put("phoneModel",manager.getSystemModel());
        map.put("phoneVersion",manager.getOsName());
        map.put("appVersion", AndroidUtils.getVersion());
        map.put("platform","android");
        map.put("regId",regID);
        // A non-empty alias must be numeric because it is also sent as userId; an empty alias
        // sends no userId.
        if(!TextUtils.isEmpty(alias)){
            map.put("userId",Long.parseLong(alias));
        }
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_PUSH_URL)
                .jpushUpload(map)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {

                    @Override
                    public void onSuccess(String data) {
                        Log.d("jpush_upload","success");
                    }

                    @Override
                    public void onError(Throwable e, int errorCode) {
                        Log.d("jpush_upload","failed");
                    }
                });
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
