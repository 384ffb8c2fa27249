/*
 * A one-value enum naming a channel failure, with no fields or methods.
 */
package com.torrenex.mobileservicetool.ble;

public enum ChannelError {
    CHANNEL_NOT_FOUND
}
