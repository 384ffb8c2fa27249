// Stand-in for React Native's ReactApplication (React Native's bridge is Android-native code that cannot load on a JVM).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
