/*
 * Reads device and app facts and works the clipboard through the Application that Core holds.
 * Methods that call getContext() or getVersion() need Core's application to be set first, while
 * the Build-based getters and the two methods that take an Application do not. Each value is read
 * fresh on every call and nothing is cached.
 */
package com.taltanix.lib.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.taltanix.lib.Core;

import java.util.List;

/**
 * Description: 设备与应用信息 com.taltanix.lib.utils.AndroidUtils
 */
public class AndroidUtils {

    /**
     * Fails with a NullPointerException in its callers if Core has no application yet.
     */
    private static Context getContext() {
        return Core.getInstance().getApplication();
    }

    /**
     * 复制文本到粘贴板
     */
    public static void copyToClipboard(String text) {
        // The label "text" is only the clip's description; the copied content is the text
        // argument.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 粘贴板中第一条内容的文本, 没有内容时为 null
     */
    public static String getClipText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // Covers both an empty clipboard and a clip that holds no items.
        if (clipData == null || clipData.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a uri or intent item into text, so a non-text clip can still
        // yield a string.
        CharSequence text = clipData.getItemAt(0).coerceToText(getContext());
        return text == null ? null : text.toString();
    }

    /**
     * 手机品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号, 如 "10"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 屏幕像素, 宽*高, 如 "1080*1920"
     */
    public static String getScreenResolution() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Values are in physical pixels, so a screen 1080 pixels wide and 1920 high gives
        // "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 屏幕宽度(px)
     */
    public static String getDeviceWidth() {
        return String.valueOf(getContext().getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * 屏幕高度(px)
     */
    public static String getDeviceHeight() {
        return String.valueOf(getContext().getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * 当前应用的版本名
     */
    public static String getVersion() {
        return getVersionName(Core.getInstance().getApplication());
    }

    /**
     * 应用的版本名, 取不到时为 ""(作为请求头发送, 不能为 null)
     */
    public static String getVersionName(Application application) {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // versionName may be unset in the manifest, and null is mapped to "" here as well.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备号: IMEI, 没有权限或取不到时为 ANDROID_ID
     */
    public static String getDiviceId() {
        String deviceId = null;
        try {
            // A missing READ_PHONE_STATE permission makes getDeviceId throw SecurityException,
            // which the catch below turns into the fallback path.
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            deviceId = null;
        }
        // Empty or null IMEI values both fall through to ANDROID_ID.
        if (deviceId == null || deviceId.length() == 0) {
            // ANDROID_ID can itself be null, so the method may still return null.
            deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * 当前进程是否为应用的主进程(进程名与包名相同)
     */
    public static boolean isMainProcess(Application application) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, and then the method answers false.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // Only the entry with our own pid is compared; a secondary process such as
                    // "pkg:remote" gives false.
                    return application.getPackageName().equals(process.processName);
                }
            }
        }
        // False also when our pid is not in the list.
        return false;
    }
}
