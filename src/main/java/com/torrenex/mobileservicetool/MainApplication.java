/*
 * Application class that supplies the React Native host for the navigation library and sets up
 * certificate pinning at startup. The host turns off developer support, loads the "index" JS
 * module, and lists the autolinked packages followed by the app's own native packages. onCreate
 * initializes TrustKit from the network security config resource. It then registers a local
 * broadcast receiver that logs each pinning validation failure report.
 */
package com.torrenex.mobileservicetool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.datatheorem.android.trustkit.TrustKit;
import com.datatheorem.android.trustkit.pinning.OkHttp3Helper;
import com.datatheorem.android.trustkit.reporting.PinningFailureReport;
import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;
import com.torrenex.mobileservicetool.ble.BleModulePackage;
import com.torrenex.mobileservicetool.ble.BlePackage;
import com.torrenex.mobileservicetool.device.DevicePackage;
import com.torrenex.mobileservicetool.device.NetworkStateChangePackage;
import com.torrenex.mobileservicetool.helper.HelperPackage;
import com.torrenex.mobileservicetool.view.LoginScreenPackage;

import java.util.List;

import okhttp3.OkHttpClient;

public class MainApplication extends NavigationApplication {

    /**
     * An anonymous subclass that overrides the navigation host's settings, created together with
     * the application before onCreate runs.
     */
    private final ReactNativeHost reactNativeHost = new NavigationReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads the packaged JS bundle and offers no
            // dev menu or packager connection.
            return false;
        }

        @Override
        public List<ReactPackage> getPackages() {
            // Packages from PackageList come first, and the app's own packages are appended after them.
            List<ReactPackage> packages = new PackageList(this).getPackages();
            packages.add(new BlePackage());
            packages.add(new LoginScreenPackage());
            packages.add(new DevicePackage());
            packages.add(new HelperPackage());
            packages.add(new BleModulePackage());
            packages.add(new NetworkStateChangePackage());
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    private static void setUpDebugTools(Context context, ReactInstanceManager reactInstanceManager) {
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // This always returns the one host built when the field was initialized.
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        // The navigation application's own startup runs before the app's pinning setup.
        super.onCreate();
        setUpDebugTools(this, getReactNativeHost().getReactInstanceManager());

        // This xml file specifies the TrustKit configuration
        TrustKit.initializeWithNetworkSecurityConfiguration(this, R.xml.network_security_config);
        // Register a new receiver to get callbacks when the default broadcaster is used
        PinningFailureReceiver pinningFailureReceiver = new PinningFailureReceiver();
        // Local broadcasts stay within this process, and the action string must match what
        // TrustKit's background reporter sends.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(pinningFailureReceiver,
                        new IntentFilter("com.datatheorem.android.trustkit.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT"));

        // Example of a pinned OkHttp Client using TrustKit
        new OkHttpClient.Builder()
                .sslSocketFactory(OkHttp3Helper.getSSLSocketFactory(), OkHttp3Helper.getTrustManager())
                .addInterceptor(OkHttp3Helper.getPinningInterceptor())
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    /**
     * A non-static inner class, so each instance holds a reference to the application.
     */
    class PinningFailureReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread for each broadcast that matches the filter registered in
         * onCreate.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast must carry a "Report" extra of type PinningFailureReport, or this throws.
            Log.e("PinningFailureReport",
                    ((PinningFailureReport) intent.getSerializableExtra("Report")).toString());
        }
    }
}
