/*
 * Logs JPush wake callbacks: the one-argument form logs the wake type, the two-argument form logs
 * the context.
 */
package com.taltanix.lib.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.service.WakedResultReceiver;

public class MyWakedResultReceiver extends WakedResultReceiver {

    @Override
    public void onWake(int wakeType) {
        Log.d("onWake1", String.valueOf(wakeType));
    }

    @Override
    public void onWake(Context context, int wakeType) {
        Log.d("onWake2", String.valueOf(context));
    }
}
