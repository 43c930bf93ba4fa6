/*
 * Shows a message as a short Android toast in the given context.
 */
package com.taltanix.lib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description: com.taltanix.lib.utils.ToastUtils
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
