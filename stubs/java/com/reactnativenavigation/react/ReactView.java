// Stand-in for the navigation library's React view: a plain FrameLayout, since no JavaScript component is rendered
// here.
package com.reactnativenavigation.react;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;

public class ReactView extends FrameLayout {
    public ReactView(Context context, ReactInstanceManager reactInstanceManager, String componentId, String componentName) {
        super(context);
    }
}
