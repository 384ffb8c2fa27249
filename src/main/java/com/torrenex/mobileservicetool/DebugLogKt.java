package com.torrenex.mobileservicetool;

import android.util.Log;

public final class DebugLogKt {
    public static final void debugLog(String tag, g.u.b.a<String> message) {
        if (LoggingSettings.instance.isLoggingEnabled()) {
            // The message supplier runs only when logging is on, so costly strings are never built
            // otherwise.
            String result = message.a();
            Log.d(tag, result);
        }
    }
}
