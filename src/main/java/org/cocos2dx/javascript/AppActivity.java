/*
 * Hosts the Cocos2d-x engine and mirrors its lifecycle into the TaltanixSdkPlugin singleton. Each
 * override calls the superclass first, so the engine has handled an event before the plugin sees
 * it. onCreate also starts the update check. A permission result is checked against
 * UpdateManager's storage request code before it is passed to the plugin as well.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taltanix.lib.manager.UpdateManager;
import com.taltanix.lib.plugin.TaltanixSdkPlugin;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs in it, and every event of its life is handed on to
 * TaltanixSdkPlugin.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivity runs before checkUpdate, so the plugin already holds the activity when the
        // update check starts.
        TaltanixSdkPlugin.getInstance().initActivity(this);
        UpdateManager.getInstance().checkUpdate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaltanixSdkPlugin.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TaltanixSdkPlugin.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaltanixSdkPlugin.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaltanixSdkPlugin.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TaltanixSdkPlugin.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaltanixSdkPlugin.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the intent is passed on here; unlike most of the other callbacks, the plugin does
        // not get the activity.
        TaltanixSdkPlugin.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities the app started reach the plugin here, such as the QQ sign-in
        // and share answers that ThirdPartyJobsTest delivers this way.
        TaltanixSdkPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the storage permission asked for the APK download: go on with it once granted
        if (requestCode == UpdateManager.getInstance().ACCESS_REQUEST_EXTERNAL_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The length check above covers an empty grantResults, which a cancelled request can
            // deliver, and only the first result is looked at.
            UpdateManager.getInstance().checkDownloadApk();
        }
        // The plugin sees every permission result, including the storage one already acted on
        // above.
        TaltanixSdkPlugin.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TaltanixSdkPlugin.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        TaltanixSdkPlugin.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TaltanixSdkPlugin.getInstance().onConfigurationChanged(this, newConfig);
    }
}
