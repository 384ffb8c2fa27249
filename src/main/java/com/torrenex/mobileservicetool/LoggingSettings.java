/*
 * Holds one process-wide logging switch, saved under the "logging" key in a private "logging"
 * preferences file. Reads return false until loadLoggingSetting runs. Each write updates the file,
 * asynchronously through apply, and the in-memory flag.
 */
package com.torrenex.mobileservicetool;

import android.content.Context;
import android.util.Log;

public final class LoggingSettings {
    public static final LoggingSettings instance = new LoggingSettings();
    /**
     * The flag is static, so every reader sees it through the single instance.
     */
    private static boolean loggingEnabled;

    public final boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public final void loadLoggingSetting(Context context) {
        // A missing key reads as false.
        loggingEnabled = context.getSharedPreferences("logging", Context.MODE_PRIVATE).getBoolean("logging", false);
        Log.d("EvoxBleClient", "Loading expensive logging setting as " + loggingEnabled);
    }

    public final void setLoggingEnabled(boolean value, Context context) {
        Log.d("EvoxBleClient", "Setting expensive logging to " + value);
        context.getSharedPreferences("logging", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("logging", value)
        .apply();
        loggingEnabled = value;
    }

    private LoggingSettings() {
    }
}
