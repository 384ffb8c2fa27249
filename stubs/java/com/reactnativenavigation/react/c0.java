// Stand-in for the navigation library's React Native host, under the name the app uses.
package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;

import e.g.c_2;

public abstract class c0 extends ReactNativeHost {
    protected c0(c_2 application) {
        super(application);
    }
}
