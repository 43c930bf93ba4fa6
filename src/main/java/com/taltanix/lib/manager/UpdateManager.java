/*
 * Checks the server for a newer app version, asks the user to update, and then either opens the
 * channel's app store or downloads the APK directly. checkUpdate and getUpdateInfo fetch the
 * version info, and either can switch updateFromMarket off when the APK URL marks an in-app build.
 * handleUpdate shows the prompt, and downLoadApk saves the activity, force flag and URL in fields,
 * checks storage permission and calls startDownload, which routes by build flavor. If permission
 * was missing, the host must call checkDownloadApk once it is granted. For a forced update the
 * download service is bound, and its progress flows through handler into a progress dialog whose
 * button installs the finished APK.
 */
package com.taltanix.lib.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.taltanix.lib.Core;
import com.taltanix.lib.bean.UpdateInfo;
import com.taltanix.lib.constant.BasicUrl;
import com.taltanix.lib.download.DownloadService;
import com.taltanix.lib.download.Installer;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.ChannelUtils;
import com.taltanix.lib.utils.ToastUtils;

/**
 * 应用内更新
 */

public class UpdateManager {

    private static final int UPDATE_STATE_CHECK_UPDATE = 0;
    private static final int UPDATE_STATE_NO_UPDATE = 1;
    private static final int UPDATE_STATE_NEED_UPDATE = 2;

    /**
     * Only checkUpdate sets this. It becomes NO_UPDATE on an error, on null info or on a force
     * value of 9, and NEED_UPDATE otherwise.
     */
    public int state = UPDATE_STATE_CHECK_UPDATE;

    /**
     * Starts true and is only ever set false, by checkUpdateWay. Once false, startDownload
     * downloads directly for the rest of the process.
     */
    private boolean updateFromMarket = true;

    /**
     * Request code sent with the storage permission request in downLoadApk.
     */
    public int ACCESS_REQUEST_EXTERNAL_STORAGE = 1002;

    private ProgressDialog progressDialog;

    private UpdateManager() {
    }

    private static final class UpdateManagerHolder {
        private static final UpdateManager updateManager = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return UpdateManagerHolder.updateManager;
    }


    public void checkUpdate(Activity activity) {
        ServiceFactory
                .getInstance()
                .createService(JDDApiService.class, BasicUrl.BASE_URL.getUrl()).versionUpdate()
                .compose(RxUtils.<UpdateInfo>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<UpdateInfo>() {
                    @Override
                    public void onSuccess(UpdateInfo updateInfo) {
                        // A force value of 9 is treated like missing info: no update is flagged
                        // and the update way is left unchanged.
                        if (updateInfo == null || updateInfo.getForce() == 9) {
                            state = UPDATE_STATE_NO_UPDATE;
                        } else {
                            state = UPDATE_STATE_NEED_UPDATE;
                            checkUpdateWay(updateInfo.getUrl());
                        }
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        state = UPDATE_STATE_NO_UPDATE;
                    }
                });
    }

    public interface UpdateInfoListener {
        void success(UpdateInfo updateInfo);

        void error(String msg);
    }

    public void getUpdateInfo(final UpdateInfoListener updateInfoListener) {
        ServiceFactory
                .getInstance()
                .createService(JDDApiService.class, BasicUrl.BASE_URL.getUrl()).versionUpdate()
                .compose(RxUtils.<UpdateInfo>defaultSchedulers())
                .subscribe(new HttpResultSubscriber<UpdateInfo>() {
                    @Override
                    public void onSuccess(UpdateInfo updateInfo) {
                        // Unlike checkUpdate, no force value is checked here. Any non-null info
                        // updates the update way and is passed to the listener.
                        if (updateInfo != null) {
                            checkUpdateWay(updateInfo.getUrl());
                            if (updateInfoListener != null)
                                updateInfoListener.success(updateInfo);
                        } else if (updateInfoListener != null)
                            updateInfoListener.error("获取更新信息失败");
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        if (updateInfoListener != null)
                            updateInfoListener.error(e.getMessage());
                    }
                });
    }

    /**
     * 根据apk name检测更新方式
     */
    private void checkUpdateWay(String apkName) {
        // Only URLs containing "_inner.apk" change the way; e.g. ".../app_inner.apk" switches to a
        // direct download, and other names keep the current value.
        if (!TextUtils.isEmpty(apkName) && apkName.contains("_inner.apk"))
            updateFromMarket = false;
    }

    /**
     * 检测更新
     */
    public void handleUpdate(final Activity activity, final UpdateInfo updateInfo) {
        // isNotNeedUpdate decides whether to prompt at all. A forced update gets a dialog that
        // can't be cancelled and has only the confirm button.
        if (updateInfo == null || updateInfo.isNotNeedUpdate()) return;
        String content = updateInfo.getDescription();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本(v" + updateInfo.getVersion() + ")");
        builder.setMessage(content);
        if (updateInfo.isForceUpdate()) {
            builder.setCancelable(false);
        } else {
            builder.setCancelable(true);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downLoadApk(activity, updateInfo.isForceUpdate(), updateInfo.getUrl());
            }
        });
        builder.create().show();
    }

    /**
     * 显示进度框
     */
    public void showProgressDialog(final Activity activity, boolean isForceUpdate, String url) {
        // Only forced updates show progress; an optional update downloads in the background with a
        // toast.
        if (isForceUpdate) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("下载进度");
            progressDialog.setCancelable(false);
            // The button is added with a null listener and, after show, given a View listener,
            // since getButton returns null before show. A tap then shows a toast instead of
            // dismissing the dialog.
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "安装", (DialogInterface.OnClickListener) null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
            progressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(activity, "请等待下载完成~");
                }
            });
        }
        downLoadFromServer(activity, isForceUpdate, url);
    }

    /**
     * downLoadApk saves these so the download can resume in checkDownloadApk after a permission
     * request, when the original arguments are no longer available.
     */
    private Activity mActivity;
    private boolean mIsForce;
    private String mUrl;

    public void downLoadApk(Activity activity, boolean isForce, String url) {
        mActivity = activity;
        mIsForce = isForce;
        mUrl = url;

        // Three permissions are requested, but only WRITE_EXTERNAL_STORAGE is checked to decide
        // whether to ask.
        String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"};
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 用户没写外部存储卡权限，再像用户请求权限
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_STORAGE,
                    ACCESS_REQUEST_EXTERNAL_STORAGE);
        } else {
            startDownload();
        }
    }

    /**
     * 再次调用下载apk
     */
    public void checkDownloadApk() {
        // Does nothing until downLoadApk has stored an activity and a non-empty URL.
        if (mActivity == null || TextUtils.isEmpty(mUrl))
            return;
        startDownload();
    }

    private void startDownload() {
        if (!updateFromMarket) {
            showProgressDialog(mActivity, mIsForce, mUrl);
        } else {
            // Store flavors pass mUrl to the matching ChannelUtils helper, and several flavor
            // names share one helper. Any flavor not listed downloads directly, like an in-app
            // build.
            switch (Core.getInstance().getFlavor()) {
                case "baidu":
                case "baidu91":
                case "baidutb":
                case "baidudk":
                    ChannelUtils.toBaiDu(mActivity, mUrl);
                    break;
                case "yingyongbao":
                case "yingyongbaozi":
                    ChannelUtils.toTencent(mActivity, mUrl);
                    break;
                case "xiaomi":
                    ChannelUtils.toXiaoMi(mActivity, mUrl);
                    break;
                case "huawei":
                    ChannelUtils.toHuaWei(mActivity, mUrl);
                    break;
                case "qihoo":
                    ChannelUtils.to360Download(mActivity, mUrl);
                    break;
                case "oppo":
                    ChannelUtils.toOppo(mActivity, mUrl);
                    break;
                case "vivo":
                    ChannelUtils.toVivo(mActivity, mUrl);
                    break;
                case "meizu":
                    ChannelUtils.toMeizu(mActivity, mUrl);
                    break;
                case "jinli":
                    ChannelUtils.toJinLi(mActivity, mUrl);
                    break;
                default:
                    showProgressDialog(mActivity, mIsForce, mUrl);
                    break;
            }
        }
    }


    /**
     * The service is always started. For a forced update it is also bound so
     * downLoadServiceConnection can receive progress; otherwise the user only sees a toast.
     */
    public void downLoadFromServer(Activity activity, boolean isForceUpdate, String url) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra(DownloadService.DOWN_LOAD_URL, url);
        intent.putExtra(DownloadService.DOWN_TYPE, isForceUpdate);
        activity.startService(intent);
        if (isForceUpdate)
            activity.bindService(intent, downLoadServiceConnection, Service.BIND_AUTO_CREATE);
        else
            ToastUtils.show(Core.getInstance().getApplication(), "后台下载中...");
    }

    /**
     * Built on the looper of the thread that first calls getInstance, so dialog updates run there.
     * Message 1 carries an int percent, and message 2 carries the downloaded APK's Uri.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int progress = (int) msg.obj;
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            } else if (msg.what == 2) {//下载完成
                if (progressDialog != null) {
                    final Uri uri = (Uri) msg.obj;
                    progressDialog.setProgress(100);
                    // On completion the Install button is rewired to install the APK; the dialog
                    // stays open and non-cancelable.
                    progressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Installer.installApk(Core.getInstance().getApplication(), uri);
                        }
                    });
                }
            }
        }
    };

    private ServiceConnection downLoadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to DownloadService.Binder, so this connection only suits the
            // service started in downLoadFromServer.
            DownloadService downService = ((DownloadService.Binder) iBinder).getService();
            downService.setProgressListener(new DownloadService.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    // Progress and completion are posted as messages so that progressDialog is
                    // only touched on the handler's thread.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = progress;
                    UpdateManager.this.handler.sendMessage(msg);
                }

                @Override
                public void updateComplete(Uri uri) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = uri;
                    UpdateManager.this.handler.sendMessage(msg);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
}
