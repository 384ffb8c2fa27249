/*
 * Entry activity of the navigation app. On creation it applies the app theme, loads the saved
 * logging switch and sets the minimum FLog level from AppUtils. It keeps the listener from the
 * latest permission request and forwards each result to it. It drops the listener once the
 * listener reports the result handled.
 */
package com.torrenex.mobileservicetool;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.facebook.common.logging.FLog;
import com.facebook.react.modules.core.PermissionListener;
import com.reactnativenavigation.NavigationActivity;

public class MainActivity extends NavigationActivity {
    private PermissionListener pendingPermissionListener;

    public LinearLayout createSplashLayout() {
        LinearLayout layout = new LinearLayout(this);
        ImageView splashImageView = new ImageView(this);
        // An alpha of 1 out of 255 makes the white background almost fully transparent.
        layout.setBackgroundColor(Color.argb(1, 255, 255, 255));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        splashImageView.setLayoutParams(layoutParams);
        Drawable mDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.screen);
        splashImageView.setImageDrawable(mDrawable);
        layout.addView(splashImageView);
        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies to views created there.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        LoggingSettings.instance.loadLoggingSetting(this);
        FLog.setMinimumLoggingLevel(AppUtils.getLogLevel());
        createSplashLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (pendingPermissionListener != null) {
            // The listener stays registered while it returns false, so a later result can still
            // reach it.
            if (pendingPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                pendingPermissionListener = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // A new request replaces any pending listener, so only the latest caller receives results.
        pendingPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }
}
