// The start: the app as it starts on a phone, under Robolectric (the Android host). Android creates MainApplication
// and MainActivity from the manifest; then, doing React Native's part and no more, each package of MainApplication's
// ReactNativeHost creates its native modules and view managers on a React context of the app, their JS names are
// printed, and the login screen (RCTLoginScreenView) is mounted as the activity's content.
// Run it with: mvn -q test -Dtest=AppStart
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.torrenex.mobileservicetool.MainActivity;
import com.torrenex.mobileservicetool.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication app = (MainApplication) activity.getApplication();
        ReactApplicationContext reactContext = app.getReactNativeHost().getReactInstanceManager().createReactContext();
        reactContext.onHostResume(activity);
        System.out.println("Native modules: " + reactContext.getNativeModules().keySet());
        System.out.println("View managers: " + reactContext.getViewManagers().keySet());

        ViewManager loginScreen = reactContext.getViewManagers().get("RCTLoginScreenView");
        View screen = loginScreen.createView(1, new ThemedReactContext(reactContext, activity));
        activity.setContentView(screen);
        StringBuilder shown = new StringBuilder();
        describe(screen, shown);
        System.out.println("Mounted RCTLoginScreenView:" + shown);
    }

    private static void describe(View view, StringBuilder shown) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            CharSequence words = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (words != null) {
                shown.append(" [").append(words).append(']');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
