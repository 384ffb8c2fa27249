/*
 * Two error kinds, NO_BLE and UNPAIR_FAILED, with no values or behaviour attached.
 */
package com.torrenex.mobileservicetool.ble;

public enum BleOperationError {
    NO_BLE,
    UNPAIR_FAILED
}
