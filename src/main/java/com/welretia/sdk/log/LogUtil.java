/*
 * Writes Android log lines under one tag, with each message prefixed by its module in brackets.
 */
package com.welretia.sdk.log;

import android.util.Log;

/** Logs of one module under one tag. */
public class LogUtil {
    private final String tag;
    private final String module;

    private LogUtil(String tag, String module) {
        this.tag = tag;
        this.module = module;
    }

    public static LogUtil of(String tag, String module) {
        return new LogUtil(tag, module);
    }

    /**
     * For example, of("WelretiaSDK", "SDK").progress("init") logs "[SDK] init" at info level.
     * parameter logs at debug level, the other two at error level, and exception adds the stack
     * trace.
     */
    public void progress(String msg) {
        Log.i(tag, "[" + module + "] " + msg);
    }

    public void parameter(String msg) {
        Log.d(tag, "[" + module + "] " + msg);
    }

    public void error(String msg) {
        Log.e(tag, "[" + module + "] " + msg);
    }

    public void exception(String msg, Throwable e) {
        Log.e(tag, "[" + module + "] " + msg, e);
    }
}
