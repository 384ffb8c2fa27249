/*
 * Six connection error kinds as bare constants, with no codes or behaviour attached.
 */
package com.torrenex.mobileservicetool.ble;

public enum ConnectionError {
    TIMEOUT,
    BAD_ENCODING,
    CLOSED_BY_SERVER,
    CANNOT_QUEUE_REQUEST,
    DISCONNECT,
    BAD_TX_ID
}
