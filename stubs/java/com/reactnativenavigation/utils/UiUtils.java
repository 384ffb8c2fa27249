// Stand-in for the navigation library's dp-to-pixel conversion.
package com.reactnativenavigation.utils;

import android.content.Context;
import android.util.TypedValue;

public final class UiUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
