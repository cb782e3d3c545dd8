/*
 * Static logging under the tag "DebugLog". log writes at info level; debug, trace and checkpoint
 * write at debug level, with trace and checkpoint adding their prefix.
 */
package com.nordafen.util;

import com.nordafen.util.log.Logger;

/**
 * Process-wide debug trace for the rendering path.
 */
public class DebugLog {
    private static final Logger log = new Logger("DebugLog");

    public static void debug(String message) {
        log.debug(message);
    }

    public static void log(String message) {
        log.log(message);
    }

    public static void trace(String message) {
        log.debug("trace: " + message);
    }

    public static void checkpoint(String message) {
        log.debug("checkpoint: " + message);
    }
}
