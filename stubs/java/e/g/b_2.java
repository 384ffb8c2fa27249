// Stand-in for the navigation library's activity, under the name the app uses, with React Native's
// permission request that the app's activity answers.
package e.g;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.PermissionListener;

public abstract class b_2 extends AppCompatActivity {
    public abstract void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
