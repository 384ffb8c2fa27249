/*
 * A title view rendered by React that a toolbar hosts. When its toolbar layout gravity is
 * centered, it forces its measured width to match the laid-out width of its first child. Otherwise
 * the width spec from the parent passes through unchanged.
 */
package com.reactnativenavigation.views.stack.topbar.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.facebook.react.ReactInstanceManager;
import com.reactnativenavigation.react.ReactView;

@SuppressLint("ViewConstructor")
public class TitleBarReactView extends ReactView {

    public TitleBarReactView(Context context, ReactInstanceManager reactInstanceManager, String componentId, String componentName) {
        super(context, reactInstanceManager, componentId, componentName);
    }

    // When centered, the view is measured at the current width of its first child
    private int getWidthMeasureSpec(int widthMeasureSpec) {
        // This falls back to the incoming spec until the child has been laid out once, because an
        // exact width of 0 would collapse the view.
        return isCenter() && getChildCount() > 0 && getChildAt(0).getWidth() > 0 ?
                View.MeasureSpec.makeMeasureSpec(getChildAt(0).getWidth(), View.MeasureSpec.EXACTLY) : widthMeasureSpec;
    }

    private boolean isCenter() {
        // This assumes the view sits in a Toolbar, since other layout params would throw
        // ClassCastException here.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) getLayoutParams();
        return params.gravity == Gravity.CENTER;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = getWidthMeasureSpec(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
