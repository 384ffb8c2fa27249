// Stand-in for React Native's ReactNativeHost: holds the app's settings and its one ReactInstanceManager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Unlike React Native's host, its instance manager here uses only the application and packages,
 * leaving the other settings unused.
 */
public abstract class ReactNativeHost {
    final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(this);
        }
        return reactInstanceManager;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected abstract String getJSMainModuleName();
}
