/*
 * React Native view manager for the native component "RCTControllerLoginScreenView", backed by
 * LoginScreenView2, which is a RelativeLayout. React creates each instance through
 * createViewInstance and then calls the @ReactProp setters with prop values from JavaScript. Each
 * setter casts the view it is passed and skips the call when that view is null. It also replaces a
 * null value with a fixed default before handing it to LoginScreenView2.
 */
package com.torrenex.mobileservicetool.view;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public final class ControllerLoginScreenView extends SimpleViewManager<RelativeLayout> {
    /**
     * getName returns this string, so the JavaScript side must use the same name with
     * requireNativeComponent to find the component.
     */
    public static final String REACT_CLASS = "RCTControllerLoginScreenView";
    public static final String EVT_USERNAME_CHANGED = "onUsernameChanged";
    public static final String EVT_PASSWORD_CHANGED = "onPasswordChanged";
    public static final String EVT_CONNECT = "onConnect";
    public static final String EVT_REM_CREDS_CHANGED = "onRememberMeValueChanged";
    public static final String EVT_REM_CREDS_OVERRIDE = "onRemCredsOverride";
    public static final String TAG = "ControllerLoginScreenVw";
    /**
     * The latest view from createViewInstance; each prop setter writes to the view React passes.
     */
    private LoginScreenView2 view;

    public final LoginScreenView2 getView() {
        return view;
    }

    /**
     * setView only changes the field; props still go to whatever view React passes to each setter.
     */
    public final void setView(LoginScreenView2 view) {
        this.view = view;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getExportedCustomBubblingEventTypeConstants() {
        // Registers "topChange" as a bubbling event whose JavaScript handler prop is onChange, so
        // an event emitted natively as topChange reaches the component's onChange.
        return MapBuilder.of("topChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChange")));
    }

    @Override
    protected RelativeLayout createViewInstance(ThemedReactContext reactContext) {
        // Each mounted screen gets its own view. No setter reads the field, so props always reach
        // the view React names, even with several screens mounted.
        LoginScreenView2 loginView = new LoginScreenView2(reactContext);
        view = loginView;
        // Returned as a RelativeLayout, the type this manager is declared for.
        return loginView;
    }

    @ReactProp(
            name = "txtConnect"
    )
    public final void setTxtConnect(View _view, String value) {
        // Props arriving for no view are dropped; the same guard repeats in every
        // setter.
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // React passes null when the prop is unset or removed; for example, dropping
            // txtConnect from the JSX sends "Connect" to the view.
            loginView.setTxtConnect(value != null ? value : "Connect");
        }

    }

    @ReactProp(
            name = "nameLabel"
    )
    public final void setNameLabel(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // Labels fall back to fixed English text, while entered values such as nameValue fall
            // back to an empty string.
            loginView.setNameLabel(value != null ? value : "Name");
        }

    }

    @ReactProp(
            name = "nameValue"
    )
    public final void setNameValue(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            loginView.setNameValue(value != null ? value : "");
        }

    }

    @ReactProp(
            name = "locationLabel"
    )
    public final void setLocationLabel(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            loginView.setLocationLabel(value != null ? value : "Location");
        }

    }

    @ReactProp(
            name = "locationValue"
    )
    public final void setLocationValue(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            loginView.setLocationValue(value != null ? value : "");
        }

    }

    @ReactProp(
            name = "txtPasswordHint"
    )
    public final void setTxtPasswordHint(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            loginView.setTxtPasswordHint(value != null ? value : "Password");
        }

    }

    @ReactProp(
            name = "txtUsernameHint"
    )
    public final void setTxtUsernameHint(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            loginView.setTxtUsernameHint(value != null ? value : "Username");
        }

    }

    @ReactProp(
            name = "errorUsername"
    )
    public final void setErrorUsername(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // Field errors default to an empty string, while errorMessage below falls back to the
            // literal text "No Error" rather than to empty.
            loginView.setErrorUsername(value != null ? value : "");
        }

    }

    @ReactProp(
            name = "errorPassword"
    )
    public final void setErrorPassword(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            loginView.setErrorPassword(value != null ? value : "");
        }

    }

    @ReactProp(
            name = "errorMessage"
    )
    public final void setErrorMessage(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // An unset errorMessage still passes the non-empty text "No Error" to the view.
            loginView.setErrorMessage(value != null ? value : "No Error");
        }

    }

    @ReactProp(
            name = "txtRememberMe"
    )
    public final void setTxtRememberMe(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // The prop is named txtRememberMe but feeds setTxtRemCreds on the view.
            loginView.setTxtRemCreds(value != null ? value : "Remember Me");
        }

    }

    @ReactProp(
            name = "txtRememberedEmail"
    )
    public final void setTxtRememberedEmail(View _view, String value) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // The remembered email defaults to empty, like the other entered values.
            loginView.setTxtRememberedEmail(value != null ? value : "");
        }

    }

    @ReactProp(
            name = "chbxDisableRememberMe"
    )
    public final void setChbxDisableRememberMe(View _view, Boolean enabled) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // The parameter is a boxed Boolean so that a removed prop can arrive as null, and null
            // becomes false.
            loginView.setChbxDisableRememberMe(enabled != null ? enabled : false);
        }

    }

    @ReactProp(
            name = "chbxPreventDefaultRememberMe"
    )
    public final void setChbxPreventDefaultRememberMe(View _view, Boolean enabled) {
        LoginScreenView2 loginView = (LoginScreenView2) _view;
        if (loginView != null) {
            // Follows the same null-to-false rule as chbxDisableRememberMe.
            loginView.setChbxPreventDefaultRememberMe(enabled != null ? enabled : false);
        }

    }
}
