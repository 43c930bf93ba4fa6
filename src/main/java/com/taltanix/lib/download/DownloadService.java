/*
 * Android service that takes an APK URL from its start intent and hands the download to
 * DownloadDispatcher. Unless the download is forced, it shows progress in a custom notification.
 * Download callbacks post messages to mHandler, which shows toasts, runs network retries and
 * starts the install one second after success. Bound clients reach the service through Binder and
 * can register a ProgressListener for percentages and the finished file's URI. A receiver
 * registered in onCreate installs the file again when the finished notification is tapped.
 */
package com.taltanix.lib.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.taltanix.lib.Core;
import com.taltanix.lib.core.R;

import java.io.File;

public class DownloadService extends Service {

    /**
     * onBind returns this so a bound client can call getService and, for example, set a
     * ProgressListener.
     */
    public class Binder extends android.os.Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public static final String   DOWN_LOAD_URL  = "down_load_url";
    public static final String   DOWN_TYPE      = "down_type";
    /**
     * Evaluated once at class load as the external storage root plus /downloads/.
     */
    public static final String   DOWNLOAD_PATH  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/"; // 更新的apk存到手机的哪里
    public static final String   TAG            = "download";
    private String               url;
    private int                  length;
    private RemoteViews          contentView;
    private Notification         notification;
    private NotificationManager  notificationManager;
    //文件名
    private String               fileName       = null;
    //是否强制下载
    private boolean              isForceDownLoad=false;
    /**
     * Set on NET_ERROR and read by the retry runnable; clearing it, in onDestroy or after a
     * restart, stops further retries.
     */
    private boolean              netWorkError   = false;
    /**
     * Once true, a pending retry runnable stops re-posting itself.
     */
    private boolean              hasSuccess     = false;
    //下载完成的文件路径
    private String               downloadedFilePath = null;

    /**
     * what codes for messages sent to mHandler.
     */
    private static final int URL_ERROR     = 1;
    private static final int NET_ERROR     = 2;
    private static final int DOWNLOAD_SUCCESS = 3;

    private Handler mHandler;
    private NotifyClickReceiver notifyClickReceiver;
    private ProgressListener    progressListener;


    public DownloadService() {
        // A Handler built with no Looper binds to the constructing thread's looper; Android
        // creates services on the main thread, so the toasts and the notification run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case URL_ERROR:
                        Toast.makeText(DownloadService.this, "下载地址错误", Toast.LENGTH_SHORT).show();
                        break;
                    case NET_ERROR:
                        Toast.makeText(DownloadService.this, "下载失败，请检查网络设置和存储空间权限", Toast.LENGTH_SHORT).show();
                        netWorkError = true;
                        // Retry loop: every 3 s, if a network is connected and the error flag is
                        // still set, it restarts from the saved url and clears the flag; otherwise
                        // it checks again while there is no success. Offline for 7 s: the checks
                        // at 3 s and 6 s fail and the one at 9 s restarts.
                        Core.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isNetworkConnected(Core.getInstance().getApplication()) && netWorkError) {
                                    startDownLoad(url);
                                    netWorkError = false;
                                } else if (!hasSuccess && netWorkError) {
                                    Core.getInstance().getHandler().postDelayed(this, 3000);
                                }
                            }
                        }, 3000);
                        break;
                    case DOWNLOAD_SUCCESS:
                        // Marks success so that any pending retry loop stops re-posting itself.
                        hasSuccess = true;
                        final String filePath=(String) msg.obj;
                        downloadedFilePath = filePath;
                        // Forces the notification to 100% and, with a path given, makes it
                        // tappable to install.
                        notifyNotification(100,100,true,filePath);
                        //延迟 1秒 安装

                        Core.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri= Uri.fromFile(new File(filePath));
                                Installer.installApk(DownloadService.this,uri);
                            }
                        },1000);
                        Toast.makeText(DownloadService.this, "下载完成",Toast.LENGTH_SHORT).show();

                        // The listener gets the file URI immediately, before the delayed install
                        // runs.
                        if(progressListener!=null){
                            progressListener.updateComplete(Uri.fromFile(new File(filePath)));
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The action must match the one set on the completion intent in notifyNotification; the
        // receiver is unregistered in onDestroy.
        notifyClickReceiver = new NotifyClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltanix.notify.install");
        registerReceiver(notifyClickReceiver, filter);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ends the retry loop of a network error
        netWorkError = false;

        if (notifyClickReceiver != null) {
            unregisterReceiver(notifyClickReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Binder, but every one resolves to this same service.
        return new Binder();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       // A null intent is ignored and no download starts.
       if(intent!=null) {
           url = intent.getStringExtra(DOWN_LOAD_URL);
           // DOWN_TYPE true marks a forced download: no notification is built or updated, though
           // the ProgressListener still gets updates.
           isForceDownLoad = intent.getBooleanExtra(DOWN_TYPE,false);
           // A missing or empty URL only shows the URL error toast.
           if (url != null && !TextUtils.isEmpty(url)) {
               startDownLoad(url);
           } else {
               mHandler.sendEmptyMessage(URL_ERROR);
           }
       }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * True only when an active network exists and is both available and connected; a null context
     * or no active network gives false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    private void startDownLoad(String downloadUrl) {
        File path = new File(DOWNLOAD_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        // The name is the text after the last slash of url, so .../app-1.2.apk gives app-1.2.apk;
        // with no slash, lastIndexOf gives -1 and the whole url is used. An empty name, or one
        // without ".apk", falls back to the package name plus ".apk".
        fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        if (fileName == null || TextUtils.isEmpty(fileName) || !fileName.contains(".apk")) {
            fileName = getPackageName() + ".apk";
        }
        // The notification is rebuilt at 0% on every start, retries included.
        createNotification();
        DownloadDispatcher.getInstance().startDownload(DOWNLOAD_PATH, fileName, downloadUrl, new DownloadCallback() {
            // Timestamp held per download for throttling progress updates.
            private long time = System.currentTimeMillis();

            public void onSuccess(File file) {
                Message msg = mHandler.obtainMessage();
                msg.obj = file.getAbsolutePath();
                msg.what = DOWNLOAD_SUCCESS;
                mHandler.sendMessage(msg);
            }

            public void onProgress(long progress, long total) {
                // Updates at most once per second: callbacks at 0.4 s and 0.9 s are dropped, while
                // one at 1.1 s updates and restarts the window.
                if (System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    notifyNotification(progress, total);
                }
            }

            @Override
            public void onPause(long downloaded, long fileSize) {

            }

            @Override
            public void onFailure(Exception e) {
                // Failure is routed through the handler so the toast and the retry scheduling run
                // on its looper.
                mHandler.sendEmptyMessage(NET_ERROR);
            }
        });
    }

    public void createNotification() {
        if(isForceDownLoad){
            return;
        }
        // The host app's icon serves as both the status icon and the layout image.
        int iconRes = Core.getInstance().getApplication().getApplicationInfo().icon;
        notification = new Notification(iconRes, "正在下载...", System.currentTimeMillis());
        // Ongoing is set first and auto-cancel is ORed in. Using the layout resource id as the
        // notification id makes later notify calls replace this notification.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(this.getPackageName(), R.layout.notification_item);
        contentView.setProgressBar(R.id.progress, 100, 0, false);
        contentView.setImageViewResource(R.id.iv_icon, iconRes);
        contentView.setTextViewText(R.id.tv_progress, "0%");
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_item, notification);
    }

    private void notifyNotification(long progress, long total) {
        notifyNotification(progress, total, false, "");
    }

    private void notifyNotification(long progress, long total, boolean isSuccess, String filePath) {
        if (progressListener != null) {
            // Integer math, so 2,500 of 10,000 gives 25; a total of 0 throws ArithmeticException.
            int progressInt = (int) (progress * 100 / total);
            progressListener.onProgress(progressInt);
        }
        // Forced downloads stop here, since contentView, notification and notificationManager are
        // never set for them.
        if(isForceDownLoad){
            return;
        }

        // Only the success call, 100 of 100 with a path, attaches a PendingIntent; it broadcasts
        // the install action to this package with the file URI.
        if (progress == total && isSuccess && !TextUtils.isEmpty(filePath)) {
            contentView.setTextViewText(R.id.tv_des, "下载完成");
            Intent downLoadCompleteIntent = new Intent();
            downLoadCompleteIntent.setAction("com.taltanix.notify.install");
            downLoadCompleteIntent.setPackage(getPackageName());
            downLoadCompleteIntent.putExtra("uri", Uri.fromFile(new File(filePath)));
            notification.contentIntent = PendingIntent.getBroadcast(this, 0, downLoadCompleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The text shows the integer percent, while the bar uses the raw amounts as its max and
        // position.
        contentView.setTextViewText(R.id.tv_progress, progress * 100 / total + "%");
        contentView.setProgressBar(R.id.progress, (int) total, (int) progress, false);
        notification.contentView = contentView;
        notificationManager.notify(R.layout.notification_item, notification);
    }

    /**
     * Gets integer percentages on each notification update and the file URI once the download
     * succeeds.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void updateComplete(Uri uri);
    }

    public class NotifyClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getParcelableExtra("uri");
            // Installs only when the broadcast URI equals the URI of the last finished file. A
            // missing or different URI does nothing, and so does any broadcast before a success.
            if (uri != null && downloadedFilePath != null
                    && uri.equals(Uri.fromFile(new File(downloadedFilePath)))) {
                Installer.installApk(context, uri);
            }
        }
    }

}
