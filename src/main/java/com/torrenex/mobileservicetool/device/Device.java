/*
 * React Native module, registered as "Device", that reports biometric support to JavaScript
 * through promises. Both methods query the androidx BiometricManager for the app context.
 * biometricExists maps the status straight to resolve or reject. getSupportedBiometryType also
 * requires the fingerprint system feature, and "Fingerprint" is the only value it resolves with.
 */
package com.torrenex.mobileservicetool.device;

import android.content.pm.PackageManager;

import androidx.biometric.BiometricManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public final class Device extends ReactContextBaseJavaModule {
    /**
     * Application context from the constructor; it feeds both BiometricManager.from and
     * getPackageManager.
     */
    private final ReactApplicationContext context;
    public Device(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }
    public final ReactApplicationContext getContext() {
        return context;
    }
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.Device under this name.
        return "Device";
    }
    @ReactMethod
    public final void biometricExists(Promise promise) {
        BiometricManager biometricManager = BiometricManager.from(context);

        // Success resolves true; each listed error rejects with its constant name as the code, and
        // any other status with BIOMETRIC_ERROR.
        switch (biometricManager.canAuthenticate()) {
            // Is acceptable to continue.
            case BiometricManager.BIOMETRIC_SUCCESS:
                promise.resolve(true);
                break;
            // Not acceptable to continue.
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                promise.reject("BIOMETRIC_ERROR_NONE_ENROLLED",
                        "The user hasn't associated any biometric credentials with their account.");
                break;
            // Not acceptable to continue.
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                promise.reject("BIOMETRIC_ERROR_NO_HARDWARE",
                        "No biometric features available on this device.");
                break;
            // Not acceptable to continue.
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                promise.reject("BIOMETRIC_ERROR_HW_UNAVAILABLE",
                        "Biometric features are currently unavailable.");
                break;
            // Any other status, such as a security update required, is not acceptable either.
            default:
                promise.reject("BIOMETRIC_ERROR", "Biometric features cannot be used.");
                break;
        }
    }

    @ReactMethod
    public final void getSupportedBiometryType(Promise promise) {
        BiometricManager biometricManager = BiometricManager.from(context);

        // Stays false for every status except the two below, including statuses the switch does
        // not list, and a false value leads to a rejection.
        boolean biometricExists = false;

        switch (biometricManager.canAuthenticate()) {
            // Hardware present, enrolled or not.
            case BiometricManager.BIOMETRIC_SUCCESS:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                biometricExists = true;
                break;
            // Not acceptable to continue.
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                break;
        }

        PackageManager packageManager = context.getPackageManager();
        // Both conditions are needed. A device that declares the fingerprint feature but reports
        // BIOMETRIC_ERROR_NO_HARDWARE is rejected, and so is a successful status without the
        // feature.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) && biometricExists) {
            promise.resolve("Fingerprint");
        } else {
            // The code is the same whichever condition failed, so JavaScript cannot tell missing
            // hardware apart from an unusable status.
            promise.reject("FEATURE_FINGERPRINT", "Fingerprint hardware does not exist.");
        }
    }

}
