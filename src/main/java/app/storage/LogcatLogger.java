/*
 * Routes Logger calls to Android logcat under one shared tag, mapping error to Log.e, info to
 * Log.i, and both debug and trace to Log.d.
 */
package app.storage;

import android.util.Log;

import core.AppLog;
import logging.Logger;

/**
 * {@link Logger} that forwards to {@code android.util.Log} using the
 *   shared {@link AppLog#tag}.
 */
public class LogcatLogger implements Logger
{
    @Override
    public void error(final String message) {
        Log.e(AppLog.tag, message);
    }

    @Override
    public void debug(final String message) {
        Log.d(AppLog.tag, message);
    }

    @Override
    public void error(final String message, final Throwable throwable) {
        Log.e(AppLog.tag, message, throwable);
    }

    @Override
    public void trace(final String message) {
        // Trace messages share the debug level, so they look the same as debug output in logcat.
        Log.d(AppLog.tag, message);
    }

    @Override
    public void info(final String message) {
        Log.i(AppLog.tag, message);
    }
}
