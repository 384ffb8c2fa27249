/*
 * Immutable Bluetooth device name and address; toWritableMap copies both into a React Native map
 * under the keys "name" and "address".
 */
package com.torrenex.mobileservicetool.ble;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public final class BleDeviceSummary {
    private final String name;
    private final String address;

    public BleDeviceSummary(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    /**
     * Builds a new map on each call, so every result can be handed off on its own.
     */
    public final WritableMap toWritableMap() {
        WritableMap map = new WritableNativeMap();
        map.putString("name", name);
        map.putString("address", address);
        return map;
    }
}
