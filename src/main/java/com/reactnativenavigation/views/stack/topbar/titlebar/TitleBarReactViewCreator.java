package com.reactnativenavigation.views.stack.topbar.titlebar;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.reactnativenavigation.viewcontrollers.viewcontroller.ReactViewCreator;

/**
 * Each call builds a new TitleBarReactView, and every one shares the ReactInstanceManager passed in here.
 */
public class TitleBarReactViewCreator implements ReactViewCreator {
    protected ReactInstanceManager instanceManager;

    public TitleBarReactViewCreator(ReactInstanceManager reactInstanceManager) {
        this.instanceManager = reactInstanceManager;
    }

    @Override
    public TitleBarReactView create(Activity activity, String componentId, String componentName) {
        return new TitleBarReactView(activity, instanceManager, componentId, componentName);
    }
}
