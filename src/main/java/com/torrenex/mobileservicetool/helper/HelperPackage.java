/*
 * Registers the Helper native module with React Native and adds no view managers.
 */
package com.torrenex.mobileservicetool.helper;

import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class HelperPackage implements ReactPackage {
    @Override
    public List<ViewManager<View, ReactShadowNode<?>>> createViewManagers(ReactApplicationContext reactContext) {
        // No views registered.
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new Helper bound to the given context, wrapped in a fixed-size
        // single-item list.
        return Arrays.asList(new NativeModule[]{new Helper(reactContext)});
    }
}
