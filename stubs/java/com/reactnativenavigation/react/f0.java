// Stand-in for the navigation library's React view, under the name the app uses: a plain FrameLayout, since no
// JavaScript component is rendered here.
package com.reactnativenavigation.react;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;

public class f0 extends FrameLayout {
    public f0(Context context, ReactInstanceManager reactInstanceManager, String componentId, String componentName) {
        super(context);
    }
}
