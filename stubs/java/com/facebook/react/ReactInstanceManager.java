// Stand-in for React Native's ReactInstanceManager. No JavaScript runs here: creating a React context does React
// Native's part and no more, having each of the host's packages create its native modules and view managers on a
// ReactApplicationContext of the application, where they are registered under their JS names.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactInstanceManager {
    private final ReactNativeHost host;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    public ReactApplicationContext createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(host.application);
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                register(reactContext.getNativeModules().put(module.getName(), module), module.getName());
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                register(reactContext.getViewManagers().put(viewManager.getName(), viewManager), viewManager.getName());
            }
        }
        return reactContext;
    }

    // Like React Native, refuses a second module or view manager under a name already taken.
    private static void register(Object previous, String name) {
        if (previous != null) {
            throw new IllegalStateException(name + " tried to override " + previous.getClass().getName());
        }
    }
}
