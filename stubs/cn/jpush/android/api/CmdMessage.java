// Stand-in for the JPush SDK's command answer, so the project's code runs without the push
// service; see README.
package cn.jpush.android.api;

import android.os.Bundle;

/**
 * A command answer: its command number and extra values.
 */
public class CmdMessage {

    public int cmd;
    public Bundle extra;

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", extra=" + extra + "}";
    }
}
