package com.reactnativenavigation.views.stack.topbar.d;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;

import e.g.j.m.q;

/**
 * Each call builds a new j_2, and every one shares the ReactInstanceManager passed in here.
 */
public class k implements q {
    protected ReactInstanceManager a;

    public k(ReactInstanceManager reactInstanceManager) {
        this.a = reactInstanceManager;
    }

    @Override
    public j_2 a(Activity activity, String title, String titleFontFamily) {
        return new j_2(activity, a, title, titleFontFamily);
    }
}
