/*
 * Collects device and environment details and sends them to remote services as analytics and
 * app-record events. The details are network type, location with its reverse-geocoded address, OS
 * version, model, screen resolution, IP and device UUID, and requests go through the project's
 * Retrofit/Rx service factory. One process-wide instance is reached through getInstance.
 * initDeviceInfo sends a one-time activation on first start and an app-open event on every call.
 * initLocation takes a cached fix or waits for one update, and each fix hands reverse geocoding to
 * a single-thread executor that writes country, province and city under the instance lock, which
 * the reporting methods read under the same lock.
 */
package com.taltanix.lib.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.Core;
import com.taltanix.lib.bean.AppRecordParams;
import com.taltanix.lib.bean.DeviceInfo;
import com.taltanix.lib.bean.HadoopEvent;
import com.taltanix.lib.constant.BasicUrl;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.AndroidUtils;
import com.taltanix.lib.utils.DeviceUuidFactory;
import com.taltanix.lib.utils.IpGetUtils;
import com.taltanix.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

/**
 * Serves as its own LocationListener for a one-shot location update, and as the Runnable that
 * threadPool executes to reverse-geocode the stored location.
 */
public class DeviceInfoManager implements LocationListener,Runnable{

    /**
     * Event types for addHadoopEventToQueue and sendAppRecord; each one selects a fixed event ID
     * in the switch of addHadoopEventToQueue.
     */
    public static final int TYPE_LOGIN = 1; // 登陆
    public static final int TYPE_REGISIT =2;//注册
    public static final int TYPE_ACTIVE =3;//激活事件
    public static final int TYPE_BIND = 4;
    public static final int TYPE_OPEN_APP = 5;//开屏icon
    public static final int TYPE_SHOW_SPLASH = 6;//开屏大图

    private static final String deviceTypeStr = "Android";
    /**
     * Sent as deviceType in app-record requests via getDeviceType.
     */
    private static final int deviceType = 1;
    public static final int PERMISSION_CODE_READ_PHONE = 2001;

    private boolean initFinished = false;

    /**
     * Coordinates of the latest fix. They stay 0.0 until a location arrives, so any report sent
     * earlier carries 0,0.
     */
    private double lat;
    private double lng;
    private String versionNum;
    private String versionPixel;
    /**
     * Lazily filled cache. getNetworkState rewrites it on every call, while getNet only calls
     * getNetworkState when the cache is empty, so after the first fill getNet returns the stored
     * value.
     */
    private String net;
    private String deviceNum;
    /**
     * Fix resolved by run(); written on the caller's or listener's thread and read later on the
     * executor thread.
     */
    private Location location;

    private DeviceInfoManager() {
    }
    private static Activity activity;
    public static void init(Activity mActivity){
        activity=mActivity;
    }
    /**
     * Reverse-geocoded address parts, empty until run() finds an address. They are guarded by the
     * instance lock because run() writes them on threadPool while the reporting methods read them
     * on other threads.
     */
    private String country = "";
    private String province = "";
    private String city = "";

    /**
     * Single worker thread, so geocoding jobs run one at a time in submission order.
     */
    private ExecutorService threadPool=Executors.newSingleThreadExecutor();

    /**
     * Holder-class idiom: the instance is created when DeviceInfoManagerHolder is first loaded,
     * which the JVM does once and thread-safely.
     */
    public static DeviceInfoManager getInstance() {
        return DeviceInfoManagerHolder.deviceInfoManager;
    }

    /**
     * Computed once from DeviceUuidFactory with the application context and reused afterwards; an
     * empty result is recomputed on the next call.
     */
    public String getDeviceNum() {
        if (TextUtils.isEmpty(deviceNum)) {
            DeviceUuidFactory factory = new DeviceUuidFactory(Core.getInstance().getApplication());
            deviceNum = factory.getDeviceUuid().toString();
        }
        return deviceNum;
    }

    /**
     * Needs Core's application and SimpleCacheManager to be ready, since sendActive reads the
     * cache and every report reads from Core.
     */
    public void initDeviceInfo() {
        sendActive();
        initFinished = true;
    }

    private void sendActive() {
        // startFirst defaults to true, so the activation record and event go out only on the first
        // run. The flag is cleared right after queueing them, before the requests complete, so a
        // failed upload is not repeated on later starts.
        if(SimpleCacheManager.getInstance().getBoolean("startFirst",true)){
            sendAppRecord(DeviceInfoManager.TYPE_ACTIVE);
            addHadoopEventToQueue(TYPE_ACTIVE,null);
            SimpleCacheManager.getInstance().putBoolean("startFirst",false);
        }
        addHadoopEventToQueue(TYPE_OPEN_APP,null);
    }

    /**
     * 判断网络状态
     */
    public String getNetworkState() {
        // Returns one of none, wifi, 2G, 3G, 4G or mobile, and also stores it in net. A missing
        // ConnectivityManager or no available active network gives none. A connected or connecting
        // Wi-Fi network gives wifi. Otherwise the telephony network type decides.
        ConnectivityManager manager = (ConnectivityManager) Core.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        String Netstate;
        if (manager == null) {
            Netstate = "none";
            net = Netstate;
            return Netstate;
        }

        NetworkInfo networkInfo = manager.getActiveNetworkInfo(); // 获取网络服务
        if (null == networkInfo || !networkInfo.isAvailable()) {
            Netstate = "none";
            net = Netstate;
            return Netstate;
        }
        // 判断是否为WIFI
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is judged by its own state rather than by being the active network, so a Wi-Fi
        // link that is still CONNECTING also reports wifi.
        if (null != wifiInfo) {
            NetworkInfo.State state = wifiInfo.getState(); // 获取wifi网络状态
            if (null != state) {

                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    Netstate = "wifi";
                    net = Netstate;
                    return Netstate;
                }
            }
        }
        // 若不是WIFI，则为MOBILE
        TelephonyManager telManager = (TelephonyManager) Core.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        // For example NETWORK_TYPE_HSPA maps to 3G and LTE to 4G; any code not listed, unknown
        // included, falls through to mobile.
        switch (telManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                Netstate = "2G";
                net = Netstate;
                return Netstate;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                Netstate = "3G";
                net = Netstate;
                return Netstate;
            case TelephonyManager.NETWORK_TYPE_LTE:
                Netstate = "4G";
                net = Netstate;
                return Netstate;

            default:
                Netstate = "mobile";
                net = Netstate;
                return Netstate;
        }
    }

    /**
     * GPS is preferred over the network provider. With both off, nothing is requested and lat/lng
     * keep their previous values.
     */
    public void initLocation() {

        LocationManager locationManager = (LocationManager)Core.getInstance().getApplication().getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
            getLocation(locationManager, LocationManager.GPS_PROVIDER);

        }else if(locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            getLocation(locationManager, LocationManager.NETWORK_PROVIDER);
        } else {
            LogUtils.i("TaltaNixSdk_Location_Info", "location service is closed ");
        }
    }

    /**
     * Permission is not checked here. The app must hold location permission before initLocation,
     * or the LocationManager calls throw SecurityException.
     */
    @SuppressLint("MissingPermission")
    private void getLocation(LocationManager locationManager,String provider) {
        // The last known fix may be stale, but it is used as-is. Only when there is none does this
        // register for updates, at most every 1000 ms with no minimum distance, until the first
        // fix arrives.
        location=locationManager.getLastKnownLocation(provider);
        if (location!=null){
            lat=location.getLatitude();
            lng=location.getLongitude();
            // Geocoding runs on threadPool, so country, province and city update some time after
            // this returns.
            getAddressByLocation();
            LogUtils.i("TaltaNixSdk_Location_Info", "lat: " + lat + "  lng: " + lng);
        }else{
            locationManager.requestLocationUpdates(provider, 1000,0, this);
        }
    }

    /**
     * Each call queues one reverse lookup. The job reads the location field when it runs, so if a
     * newer fix is stored in the meantime, that newer fix is the one resolved.
     */
    public void getAddressByLocation(){
        threadPool.execute(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
        ((LocationManager) Core.getInstance().getApplication().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        this.location=location;
        lat=location.getLatitude();
        lng=location.getLongitude();
        getAddressByLocation();
        LogUtils.i("TaltaNixSdk_Location_Info", "lat: " + lat + "  lng: " + lng);
    }


    private static final class DeviceInfoManagerHolder {
        private static final DeviceInfoManager deviceInfoManager = new DeviceInfoManager();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getNet() {
        // Computed on first use; an empty value triggers a fresh getNetworkState.
        if (TextUtils.isEmpty(net)) {
            net = getNetworkState();
        }
        return net;
    }

    public String getVersionNum() {
        // Cached after the first non-empty result from AndroidUtils.
        if (TextUtils.isEmpty(versionNum)) {
            versionNum = AndroidUtils.getSystemVersion();
        }
        return versionNum;
    }

    public String getVersionPixel() {
        // Cached the same way as versionNum.
        if (TextUtils.isEmpty(versionPixel)) {
            versionPixel = AndroidUtils.getScreenResolution();
        }
        return versionPixel;
    }

    public String getSystemModel() {
        return AndroidUtils.getSystemModel();
    }

    public String getManufacturer() {
        return AndroidUtils.getDeviceBrand();
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getOsName() {
        // If getVersionNum returns 10, the result is "android 10".
        return "android " + getVersionNum();
    }

    public String getIp() {
        // Not cached; each call asks IpGetUtils again.
        return IpGetUtils.getIPAddress(Core.getInstance().getApplication());
    }

    /**
     * Empty until a background geocode succeeds; it can also become null when the returned Address
     * lacks that part.
     */
    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    @Override
    public void run() {
        // Asks the platform Geocoder for at most one address. An IOException or an empty list
        // leaves the previous values in place. The three fields are written together under the
        // lock, so a reader never mixes a country from one lookup with a city from another.
        if (location != null) {
            // 创建Geocoder对象，Geocoder根据经纬度反查地理信息
            Geocoder geocoder = new Geocoder(Core.getInstance().getApplication(), Locale.getDefault());
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    synchronized (this) {
                        country = address.getCountryName();
                        province = address.getAdminArea();
                        city = address.getLocality();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that country, province and city all come from the same lookup; the other
     * values are fetched fresh. The bean is serialized with fastjson.
     */
    public synchronized String getDeviceInfoJsonString() {
        DeviceInfo deviceInfo = new DeviceInfo(country, province, city,getIp(),
                getNet(), getLat(), getLng(), getOsName(), getManufacturer(), getSystemModel(), Core.getInstance().getDeviceId(),
                Core.getInstance().getChannelId(), Core.getInstance().getGameId(), AndroidUtils.getVersion());
        return com.alibaba.fastjson.JSON.toJSONString(deviceInfo);
    }

    /**
     * passportType is stored only for login, register and bind, and ignored for the other types. A
     * type outside the six constants leaves the event ID unset.
     */
    public void addHadoopEventToQueue(final int type, String passportType) {

        final HadoopEvent eventAction = new HadoopEvent();

        //设置事件ID
        switch (type){
            case TYPE_LOGIN:
                eventAction.setEvent_id(3400000009L);
                eventAction.setPassport_type(passportType);
                break;
            case TYPE_REGISIT:
                eventAction.setEvent_id(3400010103L);
                eventAction.setPassport_type(passportType);
                break;
            case TYPE_ACTIVE:
                eventAction.setEvent_id(3400000001L);
                break;
            case TYPE_BIND:
                eventAction.setEvent_id(3401050005L);
                eventAction.setPassport_type(passportType);
                break;
            case TYPE_OPEN_APP:
                eventAction.setEvent_id(3400000002L);
                break;
            case TYPE_SHOW_SPLASH:
                eventAction.setEvent_id(3400000010L);
                break;
        }
        eventAction.setChannel_id(Core.getInstance().getChannelId());
        eventAction.setDevice_no(Core.getInstance().getDeviceId());
        eventAction.setIp(getIp());
        eventAction.setManufacturer(getManufacturer());
        // The market ID is optional but must be numeric when present, as must the game ID below;
        // otherwise Long.valueOf throws NumberFormatException and nothing is sent.
        if(!TextUtils.isEmpty(Core.getInstance().getMarketId())){
            eventAction.setMarketing_id(Long.valueOf(Core.getInstance().getMarketId()));
        }
        eventAction.setModel(getSystemModel());
        eventAction.setProject_id(Long.valueOf(Core.getInstance().getGameId()));
        eventAction.setOs(getOsName());
        // User ID is added only for a logged-in account.
        if(AccountManager.isLogin())
            eventAction.setUser_id(Long.valueOf(AccountManager.getInstance().getCurrentUser().getUserId()));
        eventAction.setGenerate_date(getDate());
        eventAction.setGenerate_time(getTime());
        // Upload delay in ms: 0 when a city is known, otherwise 2000 so a pending geocode can
        // finish. Location fields are copied only here, so a delayed event still carries none of
        // them.
        int time = 0;
        synchronized (this) {
            if (!TextUtils.isEmpty(city)) {
                eventAction.setCity(city);
                eventAction.setProvince(province);
                eventAction.setCountry(country);
            } else {
                time = 2000;
            }
        }

        // Posted to Core's handler; the request runs on RxUtils.defaultSchedulers and its result
        // and errors are discarded.
        Core.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceFactory.getInstance().createService(JDDApiService.class, BasicUrl.BASE_HADOOP_URL.getUrl())
                        .hadoopEvent(eventAction.getHashMap())
                        .compose(RxUtils.defaultSchedulers())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {

                            }
                        });
            }
        }, time);

    }

    /**
     * Sends a caller-built map unchanged, after a 200 ms delay, to the same endpoint as
     * addHadoopEventToQueue, with no common fields added.
     */
    public void addGameHadoopEventToQueue(final HashMap mHashMap){
        Core.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceFactory.getInstance().createService(JDDApiService.class, BasicUrl.BASE_HADOOP_URL.getUrl())
                        .hadoopEvent(mHashMap)
                        .compose(RxUtils.defaultSchedulers())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {

                            }
                        });
            }
        }, 200);
    }
    /**
     * 上报埋点事件
     * @param eventId
     */
    public void appBuryingPoint(String eventId, HashMap eventContent) {
        // Builds the envelope that newBuryingPoint posts: device fields at the top level and a
        // logs array with one entry. That entry holds the event ID and content, the start time in
        // epoch ms, IP, network and coordinates.
        HashMap mainMap = new HashMap();
        mainMap.put("deviceid",Core.getInstance().getDeviceId());
        mainMap.put("plateform","Android");
        mainMap.put("version","1.8.0");
        mainMap.put("channel",Core.getInstance().getChannelId());
        mainMap.put("client",DeviceInfoManager.getInstance().getSystemModel());
        mainMap.put("os",DeviceInfoManager.getInstance().getOsName());
        HashMap map = new HashMap();
        map.put("uid",0);
        map.put("eventid",eventId);
        map.put("begintime",new Date().getTime());
        map.put("ip",DeviceInfoManager.getInstance().getIp());
        map.put("net",DeviceInfoManager.getInstance().getNet());
        map.put("lon",DeviceInfoManager.getInstance().getLng());
        map.put("lat",DeviceInfoManager.getInstance().getLat());
        map.put("eventcontent",eventContent);
        mainMap.put("logs",new HashMap[]{map});
        newBuryingPoint(JSON.toJSONString(mainMap));
    }

    public void newBuryingPoint(final String jsonString){
        // Game ID 10000 gives the bare name wf_fish, and any other ID is appended, so 42 gives
        // wf_fish_42. getGameId must be non-null, or equals throws.
        final String appName = Core.getInstance().getGameId().equals("10000") ? "wf_fish" : "wf_fish_" + Core.getInstance().getGameId();
        Core.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 构建请求体
                Map<String, RequestBody> mMap = new HashMap<>();
                // Both values are sent as multipart form parts; the outcome shows only in the log
                // output.
                mMap.put("appName",RequestBody.create(MediaType.parse("multipart/form-data"),appName));
                mMap.put("json",RequestBody.create(MediaType.parse("multipart/form-data"),jsonString));
                ServiceFactory.getInstance().createService(JDDApiService.class, "https://log-center.example")
                        .hadoopEventNew(mMap)
                        .compose(RxUtils.defaultSchedulers())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {
                                Log.d("newBuryingPoint","onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("newBuryingPoint","onError");
                            }

                            @Override
                            public void onNext(Object o) {
                                Log.d("newBuryingPoint","onNext");
                            }
                        });

            }
        },200);

    }
    /**
     * 上报app记录事件
     */
    public final static void sendAppRecord(int type) {
        final AppRecordParams params = new AppRecordParams();
        // Coordinates are sent as strings, so before any fix they read "0.0".
        params.setLat(String.valueOf(DeviceInfoManager.getInstance().getLat()));
        params.setLng(String.valueOf(DeviceInfoManager.getInstance().getLng()));
        params.setType(type);
        params.setDeviceType(DeviceInfoManager.getInstance().getDeviceType());
        params.setVersionNum(DeviceInfoManager.getInstance().getVersionNum());
        params.setVersionPixel(DeviceInfoManager.getInstance().getVersionPixel());

        // Response and errors are ignored, so a failed record is not retried.
        ServiceFactory.getInstance().createService(JDDApiService.class, Constants.BASIC_UIC_URL)
                .appInfoUpdate(params)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {

                    @Override
                    public void onError(Throwable throwable, int code) {
                    }

                    @Override
                    public void onSuccess(String data) {

                    }
                });


    }

    public static String getDate() {
        // Uses the default time zone. Building a formatter on each call means no SimpleDateFormat,
        // which is not thread-safe, is shared between threads.
        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(d);
    }

    public static String getTime() {
        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        return f.format(d);
    }
    /**
     * Reads a web page over a blocking HTTP connection and returns the first dotted-quad IPv4
     * address in its text. It returns an empty string on a non-200 response, an I/O failure or no
     * match. Android throws NetworkOnMainThreadException if this runs on the main thread.
     */
    public static String getNetIp(){
        String ip = "";
        String chinaz = "http://ip168.com/";

        StringBuilder inputLine = new StringBuilder();
        String read = "";
        URL url = null;
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        try {
            url = new URL(chinaz);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = null;
            if(urlConnection.getResponseCode() == 200){
                inputStream = urlConnection.getInputStream();
                in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                while ((read = in.readLine()) != null) {
                    inputLine.append(read + "\n");
                }
                Pattern p = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher m = p.matcher(inputLine.toString());
                if (m.find()) {
                    ip = m.group();
                }
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, to close the reader and release
            // the connection.
            try {
                if (in != null){
                    in.close();
                }
                if (urlConnection != null) urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return ip;
    }

}
