// Stand-in for the navigation library's creator of title bar views, under the name the app uses.
package e.g.j.m;

import android.app.Activity;

import com.reactnativenavigation.react.f0;

public interface q {
    f0 a(Activity activity, String componentId, String componentName);
}
