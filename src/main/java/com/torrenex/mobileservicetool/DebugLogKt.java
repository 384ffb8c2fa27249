package com.torrenex.mobileservicetool;

import android.util.Log;

public final class DebugLogKt {
    public static final void debugLog(String tag, kotlin.jvm.functions.Function0<String> message) {
        if (LoggingSettings.instance.isLoggingEnabled()) {
            // The message supplier runs only when logging is on, so costly strings are never built
            // otherwise.
            String result = message.invoke();
            Log.d(tag, result);
        }
    }
}
