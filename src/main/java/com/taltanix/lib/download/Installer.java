package com.taltanix.lib.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.taltanix.lib.FishFileProvider;

import java.io.File;

/**
 * Hands a downloaded apk to the system package installer.
 */
public class Installer {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private Installer() {
    }

    /**
     * uri may be a file uri; from Android N on such a file is shared through FishFileProvider
     * (authority "package name.fileprovider", as the manifest declares it).
     */
    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Callers pass the Application or a Service, which have no task of their own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri installUri = uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            installUri = FishFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(installUri, APK_TYPE);
        context.startActivity(intent);
    }
}
