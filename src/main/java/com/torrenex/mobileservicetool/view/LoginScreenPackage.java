/*
 * Registers two login screen view managers, LoginScreenView and ControllerLoginScreenView, with
 * React Native and no native modules.
 */
package com.torrenex.mobileservicetool.view;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LoginScreenPackage implements ReactPackage {
    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        // Creates one new manager of each kind per call and returns them in a fixed-size list.
        return Arrays.asList(new LoginScreenView(), new ControllerLoginScreenView());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
