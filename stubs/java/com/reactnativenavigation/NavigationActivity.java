// Stand-in for the navigation library's activity, with React Native's permission request that the app's activity
// answers.
package com.reactnativenavigation;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.PermissionListener;

public abstract class NavigationActivity extends AppCompatActivity {
    public abstract void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
