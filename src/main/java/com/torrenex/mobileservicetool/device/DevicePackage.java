/*
 * Registers the Device native module with React Native and contributes no view managers.
 */
package com.torrenex.mobileservicetool.device;

import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DevicePackage implements ReactPackage {
    @Override
    public List<ViewManager<View, ReactShadowNode<?>>> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers.
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds one new Device for each React context passed in; the list from Arrays.asList is
        // fixed-size, so callers cannot add to it.
        return Arrays.asList(new NativeModule[]{new Device(reactContext)});
    }
}
