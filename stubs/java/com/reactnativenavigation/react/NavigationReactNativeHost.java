// Stand-in for the navigation library's React Native host.
package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;
import com.reactnativenavigation.NavigationApplication;

public abstract class NavigationReactNativeHost extends ReactNativeHost {
    protected NavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }
}
