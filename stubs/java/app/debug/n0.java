// Stand-in for the navigation library's dp-to-pixel conversion, under the name the app uses.
package app.debug;

import android.content.Context;
import android.util.TypedValue;

public final class n0 {
    public static int d(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
