/*
 * React Native's host calls these two factory methods when it builds a context. BleTest also calls
 * createNativeModules directly and takes its single module to drive the client.
 */
package com.torrenex.mobileservicetool.ble;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands EvoxBleClient, built from each context passed in, to React Native; no views.
 */
public final class BlePackage implements ReactPackage {
    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new EvoxBleClient, so two contexts never share one. Arrays.asList
        // returns a fixed-size list, which callers can read but not grow.
        return Arrays.asList(new NativeModule[]{new EvoxBleClient(reactContext)});
    }
}
