/*
 * Each field holds the value of the R.id entry of the same name: the login screen's connect
 * button, its username and password fields with their wrappers, the remember-me control, the name
 * and location labels and values, and the error display.
 */
package com.torrenex.mobileservicetool;

/**
 * The ids of the views in controller_login_screen that LoginScreenView2 looks up.
 */
public final class ViewIds {
    public static final int btnConnect = R.id.btnConnect;
    public static final int username = R.id.username;
    public static final int usernameWrapper = R.id.usernameWrapper;
    public static final int password = R.id.password;
    public static final int passwordWrapper = R.id.passwordWrapper;
    public static final int rememberMe = R.id.rememberMe;
    public static final int nameLabel = R.id.nameLabel;
    public static final int name = R.id.name;
    public static final int locationLabel = R.id.locationLabel;
    public static final int location = R.id.location;
    public static final int errorDisplay = R.id.errorDisplay;
}
