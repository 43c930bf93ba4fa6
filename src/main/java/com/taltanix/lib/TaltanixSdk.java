/*
 * Opens the GameH5Act screen for a given URL, which it passes along as the "web_url" extra.
 */
package com.taltanix.lib;

import android.content.Context;
import android.content.Intent;

import com.taltanix.lib.ui.GameH5Act;

/**
 * Description: com.taltanix.lib.TaltanixSdk
 */
public class TaltanixSdk {
    private TaltanixSdk(){}

    public static final void startH5Activity(Context context,String url) {
        Intent intent = new Intent(context, GameH5Act.class);
        intent.putExtra("web_url", url);
        // Needed when context is not an Activity, such as an Application; without it,
        // startActivity from such a context can fail.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
