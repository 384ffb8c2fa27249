/*
 * Gates debug logging on the logging switch, and the message supplier runs only when logging is
 * on.
 */
package com.torrenex.mobileservicetool;

import android.util.Log;

import kotlin.jvm.functions.Function0;

public final class DebugLog {
    public static final void debugLog(String tag, Function0<String> message) {
        if (LoggingSettings.instance.isLoggingEnabled()) {
            Log.d(tag, message.invoke());
        }
    }
}
