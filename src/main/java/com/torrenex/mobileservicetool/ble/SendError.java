/*
 * Two plain constants naming send failures, with no fields or methods.
 */
package com.torrenex.mobileservicetool.ble;

public enum SendError {
    QUEUE_FULL,
    NOT_CONNECTED
}
