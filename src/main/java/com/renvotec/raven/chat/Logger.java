/*
 * Thin wrapper over android.util.Log that tags each error message with the simple name of the
 * class passed to getLogger.
 */
package com.renvotec.raven.chat;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void e(String message) {
        Log.e(tag, message);
    }
}
