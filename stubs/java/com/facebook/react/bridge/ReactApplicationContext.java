// Stand-in for React Native's ReactApplicationContext: the application's React context, holding the native modules
// and view managers registered on it by their JS names.
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactApplicationContext extends ReactContext {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public Map<String, NativeModule> getNativeModules() {
        return nativeModules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return viewManagers;
    }
}
