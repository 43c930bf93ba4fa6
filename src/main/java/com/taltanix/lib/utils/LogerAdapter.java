/*
 * Lets Logger print only when the flag given at construction is on, and then formats output with
 * Logger's default pretty format.
 */
package com.taltanix.lib.utils;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.PrettyFormatStrategy;

/**
 * Description: Logger 的输出适配, 只在 debug 时输出 com.taltanix.lib.utils.LogerAdapter
 */
public class LogerAdapter implements LogAdapter {
    private final boolean debug;
    private final FormatStrategy formatStrategy;

    public LogerAdapter(boolean debug) {
        this.debug = debug;
        this.formatStrategy = PrettyFormatStrategy.newBuilder().build();
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // Priority and tag are ignored, so output is all or nothing: with debug false no level is
        // printed, errors included.
        return debug;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
