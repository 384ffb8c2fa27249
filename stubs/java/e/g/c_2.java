// Stand-in for the navigation library's application class, under the name the app uses.
package e.g;

import android.app.Application;

import com.facebook.react.ReactApplication;

public abstract class c_2 extends Application implements ReactApplication {
}
