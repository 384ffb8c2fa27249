// Stand-in for the navigation library's application class.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactApplication;

public abstract class NavigationApplication extends Application implements ReactApplication {
}
