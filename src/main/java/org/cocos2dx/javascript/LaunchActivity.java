/*
 * Gates the start of the game behind a chain of runtime permission checks, then hands off to
 * AppActivity. A static reference keeps only one instance active. onCreate calls
 * checkDevicePermission, which leads to checkGPSPermission, either directly or through
 * onRequestPermissionsResult. checkGPSPermission then reaches initDeviceLocation, which starts
 * AppActivity and finishes this screen. Permission results and configuration changes are also
 * passed on to the SDK plugin.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.taltanix.lib.Core;
import com.taltanix.lib.manager.DeviceInfoManager;
import com.taltanix.lib.plugin.TaltanixSdkPlugin;

public class LaunchActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares it; it holds the instance that passed the duplicate check
     * until that instance is destroyed.
     */
    private static Activity mActivity;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the phone-state step from the
     * location step.
     */
    private final int ACCESS_GPS_CODE = 1000;
    private final int ACCESS_READ_PHONE_STATE_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second instance of this activity finishes at once while the first recorded instance
        // is alive, so it stays the only one. For this flavor, its intent is first forwarded to
        // the plugin.
        if(mActivity != null && !mActivity.equals(this)){
            Log.d("LaunchActivity","Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            if (Core.getInstance().getFlavor().contains("yingyongbao")) {
                TaltanixSdkPlugin.getInstance().onNewIntent(getIntent());
            }
            finish();
            return;
        }

        // Recorded before the permission chain starts, so a relaunch during a pending permission
        // dialog is finished as a duplicate.
        mActivity = this;
        hideVirtualButton();
        if (Core.getInstance().getFlavor().contains("yingyongbao")) {
            TaltanixSdkPlugin.getInstance().initActivity(this);
        }

        checkDevicePermission();

        DeviceInfoManager.getInstance().appBuryingPoint("S_00000000000018", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A duplicate that finished in onCreate also reaches onDestroy; without this check it
        // would clear the reference to the instance still running.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    protected void hideVirtualButton() {
        View decorView = getWindow().getDecorView();
        // HONEYCOMB is API 11, so this branch covers APIs 12 to 18, which can only hide the
        // navigation bar; APIs 19 and up also get fullscreen with sticky immersive mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // hide navigation bar permanently in android activity
            int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Core.getInstance().getFlavor().contains("yingyongbao")) {
            TaltanixSdkPlugin.getInstance().onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case ACCESS_GPS_CODE:
                // an interrupted request delivers empty result arrays
                initDeviceLocation(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
            // Phone-state results move on to the location step whether or not the permission was
            // granted, so a denial does not block launch.
            case ACCESS_READ_PHONE_STATE_CODE:
                checkGPSPermission();
                break;
            default:
                break;
        }

        // Every result, including the two handled above, is also passed to the plugin.
        TaltanixSdkPlugin.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        TaltanixSdkPlugin.getInstance().onConfigurationChanged(this, newConfig);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every path through the permission chain ends here, and location is set up only when granted.
     * The finish() call destroys this activity, and onDestroy then clears the shared reference.
     */
    private void initDeviceLocation(boolean hasAccessGPS){
        if (hasAccessGPS) {
            DeviceInfoManager.getInstance().initLocation();
        }

        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        finish();
    }

    public void checkGPSPermission() {
        // For this flavor, no location permission is requested, and the game starts without
        // location.
        if (Core.getInstance().getFlavor().contains("fkbyj_meizu")) {
            initDeviceLocation(false);
            return;
        }

        // Below API 23, permissions are granted at install time, so location is treated as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionArr = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (ContextCompat.checkSelfPermission(this, permissionArr[0]) == PackageManager.PERMISSION_GRANTED) {
                initDeviceLocation(true);
            } else {
                requestPermissions(permissionArr, ACCESS_GPS_CODE);
            }
        } else {
            initDeviceLocation(true);
        }
    }

    public void checkDevicePermission() {
        // Same API 23 split as the location step; a granted or pre-23 device goes straight on to
        // the location check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionArr = {Manifest.permission.READ_PHONE_STATE};
            if (ContextCompat.checkSelfPermission(this, permissionArr[0]) == PackageManager.PERMISSION_GRANTED) {
                checkGPSPermission();
            } else {
                requestPermissions(permissionArr, ACCESS_READ_PHONE_STATE_CODE);
            }
        } else {
            checkGPSPermission();
        }
    }
}
