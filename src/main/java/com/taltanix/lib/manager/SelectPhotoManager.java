/*
 * Lets an activity pick a photo from the camera or the gallery, compress it and upload it as the
 * user's head image, then reports the outcome to an UploadPhotoListener. showSelectPhotoDialog
 * records the activity and listener and shows a chooser. select then either starts the camera,
 * which writes to a new file, or starts a gallery pick. The host activity must forward its
 * onActivityResult here, which passes the chosen Uri to compressImage; its Luban callback hands
 * the smaller file to uploadAvatar. The single shared instance keeps the activity, listener,
 * camera Uri and loading dialog between these steps, so each new call replaces the previous
 * caller's state.
 */
package com.taltanix.lib.manager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.taltanix.lib.Core;
import com.taltanix.lib.FishFileProvider;
import com.taltanix.lib.constant.Constants;
import com.taltanix.lib.dialog.SelectPhotoDialog;
import com.taltanix.lib.dialog.UploadPhotoListener;
import com.taltanix.lib.net.JDDApiService;
import com.taltanix.lib.net.retrofit.RxUtils;
import com.taltanix.lib.net.retrofit.factory.ServiceFactory;
import com.taltanix.lib.net.retrofit.subscriber.HttpResultSubscriber;
import com.taltanix.lib.utils.FileUtils;
import com.taltanix.lib.utils.SdcardUtils;
import com.taltanix.lib.utils.UriUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SelectPhotoManager {

    private UploadPhotoListener uploadPhotoListener;
    private SelectPhotoDialog selectPhotoDialog;
    private Activity activity;
    /**
     * Uri of the file the camera was told to write to. onActivityResult reads the photo from here
     * for TAKE_A_PICTURE, not from the result Intent.
     */
    private Uri uriCamera;

    /**
     * These are request codes for startActivityForResult. PHOTO_ALBUM only selects the gallery
     * branch in select; the gallery result arrives under CHOOSE_PICTURE (4), so onActivityResult
     * has no case for 3.
     */
    protected final int TAKE_A_PICTURE = 1;
    protected final int PHOTO_ALBUM = 3;
    protected final int CHOOSE_PICTURE = 4;

    private SelectPhotoManager() {
    }

    public static SelectPhotoManager getInstance() {
        return SelectPhotoManagerHolder.selectPhotoManager;
    }

    private static final class SelectPhotoManagerHolder {
        private static final SelectPhotoManager selectPhotoManager = new SelectPhotoManager();
    }

    /**
     * 选择照片
     */
    public void showSelectPhotoDialog(Activity activity, UploadPhotoListener listener) {
        this.uploadPhotoListener = listener;
        // The dialog is built for one activity. A call from a different activity drops it so a new
        // one is created below, while the same activity reuses it.
        if (this.activity != activity) {
            selectPhotoDialog = null;
        }
        this.activity = activity;
        if (selectPhotoDialog == null) {
            selectPhotoDialog = new SelectPhotoDialog(activity, new SelectPhotoDialog.SelectListener() {

                @Override
                public void choosePhoto() {
                    select(PHOTO_ALBUM, activity);
                }

                @Override
                public void takePhoto() {
                    select(TAKE_A_PICTURE, activity);
                }
            });
        }
        selectPhotoDialog.show();
    }

    /**
     * 选择照片
     */
    private void select(int requestCode, Activity activity) {
        // The camera starts only if CAMERA is already granted. Otherwise the permission is
        // requested with request code 1 and nothing is started in this call.
        if (requestCode == TAKE_A_PICTURE) {
            boolean isAllGranted = activity.getPackageManager().checkPermission(Manifest.permission.CAMERA,
                    Core.getInstance().getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (isAllGranted) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // The target is a new file under "by/" below the sdcard path, named by the current
                // time in milliseconds, e.g. "<sdcard path>by/<millis>.png".
                File photo = FileUtils.createFile(SdcardUtils.getSdcardPath()
                        + "by/" + System.currentTimeMillis() + ".png");
                uriCamera = Uri.fromFile(photo);
                // From Android N on, the camera gets the file through FishFileProvider.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FishFileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo) : uriCamera);
                activity.startActivityForResult(intent, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            }
        } else {
            // Any request code other than TAKE_A_PICTURE opens a content picker limited to image
            // types, and its result is keyed by CHOOSE_PICTURE.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(intent, CHOOSE_PICTURE);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. Results that are not RESULT_OK are
     * dropped. A camera result is read from uriCamera, a gallery result from the Intent's data
     * Uri, and any other request code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        Uri uri = null;
        switch (requestCode) {
            case TAKE_A_PICTURE:
                if (uriCamera != null)
                    compressImage(uriCamera);
                break;
            case CHOOSE_PICTURE:
                if (data == null)
                    return;
                uri = data.getData();
                if (uri != null)
                    compressImage(uri);
                break;
        }
    }

    /**
     * 压缩图片
     */
    private void compressImage(Uri uri) {
        if (uri == null)
            return;
        // UriUtils turns the Uri into a file path, which Luban compresses asynchronously at its
        // third gear; the listener below runs when launch finishes.
        Luban.get(activity).load(new File(UriUtils.getPath(activity, uri))).putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {//设置回调

                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        // A null, missing or empty output ends here without calling
                        // uploadPhotoListener, so the caller hears neither success nor failure.
                        if (file == null || !file.exists() || file.length() == 0)
                            return;
                        uploadAvatar(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        if (uploadPhotoListener != null)
                            uploadPhotoListener.uploadFail(e.getMessage());
                    }
                }).launch();
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(File file) {
        // The loading dialog is non-cancelable and stays up until the request's success or error
        // handler dismisses it.
        showLoading(false, "上传头像中...");
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file",
                file != null ? file.getName() : "", requestFile);

        ServiceFactory
                .getInstance()
                .createService(JDDApiService.class, Constants.BASIC_UIC_URL).upLoadImage(body)
                .compose(RxUtils.defaultSchedulers())
                .subscribe(new HttpResultSubscriber<String>() {
                    @Override
                    public void onSuccess(String url) {
                        dismissLoading();
                        // The returned URL is stored as the account's head image before the
                        // listener is told.
                        AccountManager.getInstance().updateHeadImage(url);
                        if (uploadPhotoListener != null)
                            uploadPhotoListener.uploadSuccess(url);
                    }

                    @Override
                    public void onError(Throwable e, int code) {
                        dismissLoading();
                        if (uploadPhotoListener != null)
                            uploadPhotoListener.uploadFail(e.getMessage());
                    }
                });
    }

    protected ProgressDialog loadingDialog = null;

    /**
     * An existing dialog is reused, so cancelable only takes effect when the dialog is first
     * created. The message is set after show, so it also updates a dialog that is already showing.
     */
    public void showLoading(boolean cancelable, String text) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCancelable(cancelable);
        }
        loadingDialog.show();
        loadingDialog.setMessage(text);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next showLoading build a fresh dialog on whichever
            // activity is current then.
            loadingDialog = null;
        }
    }

}
