// Stand-in for the app's generated package list: the third-party packages that React Native's build links in.
// None are built here, so the list starts empty, ready for the app's own packages.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
