/*
 * Logs at error level under the tag ErrorLogger, with the exception's toString as the message and
 * its stack trace attached.
 */
package com.galrito.transparent.system;

import android.util.Log;

/**
 * Logs the errors that the launcher catches and carries on from.
 */
public class ErrorLogger {

    public static void log(Throwable e) {
        Log.e("ErrorLogger", String.valueOf(e), e);
    }
}
