/*
 * Returns the smaller of two short values; when they are equal, it returns the second.
 */
package com.torrenex.mobileservicetool.ble;

public final class ShortMath {

    public static final short min(short first, short second) {
        return first < second ? first : second;
    }
}
