/*
 * Value object for a Bluetooth device's name and address, either of which may be null. Equality
 * and hashing use both fields, and toWritableMap gives a React Native map with the keys "name" and
 * "address".
 */
package com.torrenex.mobileservicetool.ble;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Objects;

public final class ShortBleDevice {

    private final String name;
    private final String address;

    public ShortBleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public final WritableMap toWritableMap() {
        WritableMap map = new WritableNativeMap();
        map.putString("name", name);
        map.putString("address", address);
        return map;
    }

    @Override
    public boolean equals(Object other) {
        // Two devices are equal only when name and address both match; Objects.equals treats two
        // nulls as equal.
        if (this == other) return true;
        if (other instanceof ShortBleDevice) {
            ShortBleDevice device = (ShortBleDevice) other;
            return Objects.equals(this.name, device.name) && Objects.equals(this.address, device.address);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Computes 31 * hash(name) + hash(address), with null counted as 0, which stays consistent
        // with equals; a device with both fields null hashes to 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ShortBleDevice(name=" + name + ", address=" + address + ")";
    }
}
