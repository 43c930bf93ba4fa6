/*
 * Thin static wrappers over Logger: the one-argument d logs under Logger's default tag, and the
 * others set a tag for that single call only.
 */
package com.taltanix.lib.utils;

import com.orhanobut.logger.Logger;

/**
 * Description: 日志, 经 orhanobut Logger 输出(是否输出由 LogerAdapter 决定) com.taltanix.lib.utils.LogUtils
 */
public class LogUtils {

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void d(String tag, String msg) {
        Logger.t(tag).d(msg);
    }

    public static void i(String tag, String msg) {
        Logger.t(tag).i(msg);
    }

    public static void e(String tag, String msg) {
        Logger.t(tag).e(msg);
    }
}
