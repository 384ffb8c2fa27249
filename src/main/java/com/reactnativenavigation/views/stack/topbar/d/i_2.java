package com.reactnativenavigation.views.stack.topbar.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.reactnativenavigation.react.f0;

import e.g.h.t0.n;
import app.debug.n0;

/**
 * Constructor arguments for f0 come from barState, which is also kept for measuring.
 */
@SuppressLint("ViewConstructor")
public class i_2 extends f0 {
    private final e.g.h.i_2 B;

    public i_2(Context context, ReactInstanceManager reactInstanceManager, e.g.h.i_2 barState) {
        super(context, reactInstanceManager, barState.b.d(), barState.a.d());
        this.B = barState;
    }

    // A set option gives an exact size in pixels, otherwise the size is left unconstrained
    private int u(int widthMeasureSpec, n button) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = 0;
        if (button.f()) {
            // Only the size bits of the converted value are kept, and the mode becomes EXACTLY.
            size = View.MeasureSpec.getSize(n0.d(getContext(), button.d().intValue()));
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows B.e_4 and height follows B.f. Either one falls back to its incoming size
        // with no constraint.
        super.onMeasure(u(widthMeasureSpec, B.e_4), u(heightMeasureSpec, B.f));
    }
}
