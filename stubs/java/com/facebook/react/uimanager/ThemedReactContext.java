// Stand-in for React Native's ThemedReactContext: a React context on the activity (for its theme) that sends its
// JavaScript calls to the same place as the application's React context.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base, reactApplicationContext.getJSCalls());
    }
}
