// Stand-in for the JPush SDK's wake receiver, so the project's code runs without the push
// service; see README.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app subclasses this to hear that it was woken up; with no push service it never is.
 */
public class WakedResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onWake(int wakeType) {
    }

    public void onWake(Context context, int wakeType) {
    }
}
