/*
 * Five scan error kinds as bare constants, with no codes or behaviour attached.
 */
package com.torrenex.mobileservicetool.ble;

public enum BleScanError {
    SCAN_ERROR,
    NO_BLUETOOTH,
    BLUETOOTH_DISABLED,
    NO_BLE,
    BLE_SCAN_FAILED
}
