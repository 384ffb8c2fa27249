/*
 * React Native module "Helper" with three actions JavaScript can call: writing a message to the
 * Android debug log, resolving and then throwing, and passing an on/off flag with the app context
 * to LoggingSettings. Each action settles its promise before it returns or throws.
 */
package com.torrenex.mobileservicetool.helper;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torrenex.mobileservicetool.LoggingSettings;

public final class Helper extends ReactContextBaseJavaModule {
    private final String TAG;

    private final ReactApplicationContext context;

    @ReactMethod
    public final void logToNative(String message, Promise promise) {
        Log.d(TAG, message);
        promise.resolve(true);
    }

    @ReactMethod
    public final void forceCrash(Promise promise) {
        // Resolving first lets the JavaScript caller receive true; the RuntimeException thrown
        // next then leaves the method uncaught.
        promise.resolve(true);

        throw new RuntimeException();
    }

    @ReactMethod
    public final void toggleExpensiveLogging(boolean enable, Promise promise) {
        // The context is a final field set in the constructor, so this branch guards only against
        // a null passed there; the code NO_CONTEXT lets JavaScript tell this case apart.
        if (context != null) {
            LoggingSettings.instance.setLoggingEnabled(enable, context);
            promise.resolve(true);
        } else {
            Log.w(TAG, "Unable to set logging, no context available");
            promise.reject("NO_CONTEXT", "Unable to set logging, no context available");
        }

    }

    @Override
    public String getName() {
        return "Helper";
    }

    public final ReactApplicationContext getContext() {
        return context;
    }

    public final String getTAG() {
        return TAG;
    }

    public Helper(ReactApplicationContext context) {
        super(context);
        this.context = context;
        this.TAG = "Helper";
    }
}
