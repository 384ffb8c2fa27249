/*
 * React Native view manager for the native component "RCTLoginScreenView", backed by LoginView,
 * which is a RelativeLayout. Each @ReactProp setter casts the view React passes and ignores a null
 * view. It substitutes a default for a null value before calling the matching LoginView setter.
 */
package com.torrenex.mobileservicetool.view;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * View manager for "RCTLoginScreenView"; same pattern as ControllerLoginScreenView.
 */
public final class LoginScreenView extends SimpleViewManager<RelativeLayout> {
    /**
     * getName returns this string, which the JavaScript side must use to find the component.
     */
    public static final String REACT_CLASS = "RCTLoginScreenView";
    public static final String EVT_SIGN_IN = "onSignIn";
    public static final String EVT_SKIP = "onSkip";
    public static final String EVT_REM_CREDS_CHANGED = "onRemCredsChanged";
    public static final String EVT_REM_CREDS_OVERRIDE = "onRemCredsOverride";
    public static final String EVT_EMAIL_CHANGED = "onEmailChanged";
    public static final String EVT_PASSWORD_CHANGED = "onPasswordChanged";
    public static final String EVT_REQUEST_UPDATE = "onRequestUpdate";
    public static final String TAG = "LoginScreenView";
    /**
     * Latest view from createViewInstance; the setters write to the view React passes.
     */
    private LoginView view;

    public final LoginView getView() {
        return view;
    }

    /**
     * setView only changes the field; props still go to whatever view React passes to each setter.
     */
    public final void setView(LoginView view) {
        this.view = view;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Map<String, Map<String, String>>> getExportedCustomBubblingEventTypeConstants() {
        // Maps the native "topChange" event to the bubbling onChange prop, so an event emitted
        // natively under that name reaches the component's onChange.
        return MapBuilder.of("topChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChange")));
    }

    @Override
    protected RelativeLayout createViewInstance(ThemedReactContext reactContext) {
        // Creates one new LoginView per mounted component and returns it as a RelativeLayout, the
        // type this manager is declared with.
        LoginView loginView = new LoginView(reactContext);
        view = loginView;
        return loginView;
    }

    @ReactProp(
            name = "txtLogin"
    )
    public final void setTxtLogin(View _view, String value) {
        // With no view, the prop is discarded.
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            // If JavaScript passes null or removes txtLogin, the view receives "Sign In".
            loginView.setTxtLogin(value != null ? value : "Sign In");
        }

    }

    @ReactProp(
            name = "txtEmailHint"
    )
    public final void setTxtEmailHint(View _view, String value) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            // Hints default to "Email" and "Password" when they are unset.
            loginView.setTxtEmailHint(value != null ? value : "Email");
        }

    }

    @ReactProp(
            name = "txtPasswordHint"
    )
    public final void setTxtPasswordHint(View _view, String value) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            loginView.setTxtPasswordHint(value != null ? value : "Password");
        }

    }

    @ReactProp(
            name = "errorEmail"
    )
    public final void setErrorEmail(View _view, String value) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            // Field errors fall back to an empty string, unlike errorMessage, which falls back to
            // the text "No Error".
            loginView.setErrorEmail(value != null ? value : "");
        }

    }

    @ReactProp(
            name = "errorPassword"
    )
    public final void setErrorPassword(View _view, String value) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            loginView.setErrorPassword(value != null ? value : "");
        }

    }

    @ReactProp(
            name = "errorMessage"
    )
    public final void setErrorMessage(View _view, String value) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            loginView.setErrorMessage(value != null ? value : "No Error");
        }

    }

    @ReactProp(
            name = "txtSkip"
    )
    public final void setTxtSkip(View _view, String value) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            loginView.setTxtSkip(value != null ? value : "Skip");
        }

    }

    @ReactProp(
            name = "chbxPreventDefaultRememberMe"
    )
    public final void setChbxPreventDefaultRememberMe(View _view, Boolean enabled) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            // The parameter is a boxed Boolean so an unset prop can arrive as null, which is
            // turned into false.
            loginView.setChbxPreventDefaultRememberMe(enabled != null ? enabled : false);
        }

    }

    /**
     * React binds this setter by the annotation's prop name hideFormFields, not by the method
     * name; it forwards to setHideFormFields and reads null as false.
     */
    @ReactProp(
            name = "hideFormFields"
    )
    public final void hideFormFields(View _view, Boolean enabled) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            loginView.setHideFormFields(enabled != null ? enabled : false);
        }

    }

    @ReactProp(
            name = "txtRememberedEmail"
    )
    public final void setTxtRememberedEmail(View _view, String value) {
        LoginView loginView = (LoginView) _view;
        if (loginView != null) {
            // The remembered email defaults to empty, like the other entered values.
            loginView.setTxtRememberedEmail(value != null ? value : "");
        }

    }
}
