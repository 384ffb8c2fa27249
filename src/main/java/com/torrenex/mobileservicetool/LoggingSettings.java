package com.torrenex.mobileservicetool;

import android.content.Context;
import android.util.Log;

public final class LoggingSettings {
    public static final LoggingSettings instance;
    /**
     * Static and false until loadLoggingSetting runs, whichever instance reads it.
     */
    private static boolean loggingEnabled;

    public final boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public final void loadLoggingSetting(Context context) {
        // Mode 0 is MODE_PRIVATE, and a missing key reads as false.
        loggingEnabled = context.getSharedPreferences("logging", 0).getBoolean("logging", false);
        Log.d("EvoxBleClient", "Loading expensive logging setting as " + loggingEnabled);
    }

    public final void setLoggingEnabled(boolean value, Context context) {
        Log.d("EvoxBleClient", "Setting expensive logging to " + value);
        context.getSharedPreferences("logging", 0)
        .edit()
        .putBoolean("logging", value)
        .apply();
        // apply writes to disk asynchronously, but the in-memory flag changes at once.
        loggingEnabled = value;
    }

    private LoggingSettings() {
    }

    static {
        // The private constructor makes this the only instance.
        LoggingSettings loggingOptions = new LoggingSettings();
        instance = loggingOptions;
    }
}
