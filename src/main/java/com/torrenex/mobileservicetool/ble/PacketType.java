/*
 * Assigns five packet kinds the one-byte codes 0 to 4; ReactPacket writes the code as a packet's
 * second byte.
 */
package com.torrenex.mobileservicetool.ble;

public enum PacketType {
    ADD_CHANNEL_REQUEST((byte) 0),
    ADD_CHANNEL_RESPONSE((byte) 1),
    FLOW_CONTROL((byte) 2),
    DROP_CHANNEL((byte) 3),
    NEW_CHANNEL_SLOT((byte) 4);

    private final byte value;

    PacketType(byte value) {
        this.value = value;
    }

    public final byte getValue() {
        return value;
    }
}
