/*
 * Two plain constants naming connect failures; they carry no data or behaviour.
 */
package com.torrenex.mobileservicetool.ble;

public enum ConnectError {
    NO_BLE,
    DISCONNECT_WHILE_CONNECTING
}
