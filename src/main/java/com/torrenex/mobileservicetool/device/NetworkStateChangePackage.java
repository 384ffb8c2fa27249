/*
 * Registers NetworkStateChangeModule as the only native module of this package, with no view
 * managers.
 */
package com.torrenex.mobileservicetool.device;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NetworkStateChangePackage implements ReactPackage {
    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is created for each React application context passed in, and the returned
        // single-item list is fixed-size.
        return Arrays.asList(new NativeModule[]{new NetworkStateChangeModule(reactContext)});
    }
}
