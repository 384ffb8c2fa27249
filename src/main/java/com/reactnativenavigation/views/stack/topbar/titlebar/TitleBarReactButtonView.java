package com.reactnativenavigation.views.stack.topbar.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.reactnativenavigation.options.ComponentOptions;
import com.reactnativenavigation.options.params.Number;
import com.reactnativenavigation.react.ReactView;
import com.reactnativenavigation.utils.UiUtils;

/**
 * Constructor arguments for ReactView come from the component options, which are also kept for measuring.
 */
@SuppressLint("ViewConstructor")
public class TitleBarReactButtonView extends ReactView {
    private final ComponentOptions component;

    public TitleBarReactButtonView(Context context, ReactInstanceManager reactInstanceManager, ComponentOptions component) {
        super(context, reactInstanceManager, component.componentId.get(), component.name.get());
        this.component = component;
    }

    // A set option gives an exact size in pixels, otherwise the size is left unconstrained
    private int createSpec(int measureSpec, Number dimension) {
        int size = View.MeasureSpec.getSize(measureSpec);
        int mode = View.MeasureSpec.UNSPECIFIED;
        if (dimension.hasValue()) {
            // Only the size bits of the converted value are kept, and the mode becomes EXACTLY.
            size = View.MeasureSpec.getSize(UiUtils.dpToPx(getContext(), dimension.get()));
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the component's width option and height its height option. Either one falls back to its
        // incoming size with no constraint.
        super.onMeasure(createSpec(widthMeasureSpec, component.width), createSpec(heightMeasureSpec, component.height));
    }
}
