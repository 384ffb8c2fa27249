// Stand-in for React Native's Arguments: maps and arrays are plain Java collections.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableNativeArray createArray() {
        return new WritableNativeArray();
    }
}
