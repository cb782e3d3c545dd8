/*
 * Sends messages to android.util.Log under one tag. log writes at info level, and exception also
 * logs the throwable's stack trace.
 */
package com.nordafen.util.log;

import android.util.Log;

/**
 * A logger bound to one tag, writing to the Android log.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void log(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void exception(String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
