package com.reactnativenavigation.views.stack.topbar.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.facebook.react.ReactInstanceManager;
import com.reactnativenavigation.react.f0;

@SuppressLint("ViewConstructor")
public class j_2 extends f0 {

    public j_2(Context context, ReactInstanceManager reactInstanceManager, String title, String subtitle) {
        super(context, reactInstanceManager, title, subtitle);
    }

    // When centered, the view is measured at the current width of its first child
    private int u(int widthMeasureSpec) {
        // The first child reports width 0 until it has been laid out, so the incoming spec is used
        // until then.
        return (v()) && getChildCount() > 0 && getChildAt(0).getWidth() > 0 ?
                View.MeasureSpec.makeMeasureSpec(getChildAt(0).getWidth(), View.MeasureSpec.EXACTLY) : widthMeasureSpec;
    }

    private boolean v() {
        // Layout params must be Toolbar.LayoutParams, or this throws ClassCastException. If no
        // params are set yet, it throws NullPointerException.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) getLayoutParams();
        // Only exact CENTER counts; CENTER_HORIZONTAL and other gravities keep the normal width.
        return params.gravity == Gravity.CENTER;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = u(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
