package com.torrenex.mobileservicetool;

import android.util.Log;

public final class AppUtils {
    /**
     * The lowest level that React Native's native logging writes: everything in a debug build, warnings and errors
     * otherwise.
     */
    public static int getLogLevel() {
        return BuildConfig.DEBUG ? Log.VERBOSE : Log.WARN;
    }
}
