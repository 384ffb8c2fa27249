// Stand-in for the navigation library's creator of React views, such as the title bar's.
package com.reactnativenavigation.viewcontrollers.viewcontroller;

import android.app.Activity;

import com.reactnativenavigation.react.ReactView;

public interface ReactViewCreator {
    ReactView create(Activity activity, String componentId, String componentName);
}
