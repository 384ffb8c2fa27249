/*
 * Wraps a raw byte array as a packet and builds three control packets through the singleton
 * factory Companion. Each built packet starts with a 0 byte, then the PacketType code, then the
 * channel id, followed by shorts that ByteBuffer writes big-endian by default.
 */
package com.torrenex.mobileservicetool.ble;

import java.nio.ByteBuffer;

public final class ReactPacket {

    private final byte[] packet;

    /**
     * Stores the given array itself, so the caller and getPacket share one array.
     */
    public ReactPacket(byte[] packet) {
        this.packet = packet;
    }

    public final byte[] getPacket() {
        return packet;
    }

    public static final class PacketFactory {
        private PacketFactory() {
        }

        public final ReactPacket addChannelRequest(byte channelId) {
            // The cap comes from ReactPacketReceiver and is narrowed to short, which keeps only
            // its low 16 bits.
            short maxWords = (short) ReactPacketReceiver.Companion.getMaxWords();
            // Seven bytes: 0, type, channel, the constant 80 as two bytes, then maxWords; for
            // example, channel 3 gives 00 00 03 00 50 followed by the two bytes of maxWords.
            byte[] packetBytes = ByteBuffer.allocate(7)
                    .put((byte) 0)
                    .put(PacketType.ADD_CHANNEL_REQUEST.getValue())
                    .put(channelId)
                    .putShort((short) 80)
                    .putShort(maxWords)
                    .array();
            return new ReactPacket(packetBytes);
        }

        public final ReactPacket flowControl(byte channelId, short rate) {
            // Five bytes, high byte of the short first; for example, channel 5 at rate 300 gives
            // 00 02 05 01 2C.
            byte[] packetBytes = ByteBuffer.allocate(5)
                    .put((byte) 0)
                    .put(PacketType.FLOW_CONTROL.getValue())
                    .put(channelId)
                    .putShort(rate)
                    .array();
            return new ReactPacket(packetBytes);
        }

        public final ReactPacket dropChannel(byte channelId, short reason) {
            byte[] packetBytes = ByteBuffer.allocate(5)
                    .put((byte) 0)
                    .put(PacketType.DROP_CHANNEL.getValue())
                    .put(channelId)
                    .putShort(reason)
                    .array();
            return new ReactPacket(packetBytes);
        }
    }

    /**
     * The private constructor makes this shared instance the only way to reach the factory
     * methods.
     */
    public static final PacketFactory Companion = new PacketFactory();

    public enum ChannelCloseReason {
        NORMAL(1000),
        CANCEL(3000),
        IDLE_TIMEOUT(3007);

        private final int code;

        ChannelCloseReason(int code) {
            this.code = code;
        }

        /**
         * All three codes are below 32767, so the narrowing cast leaves them unchanged.
         */
        public final short getCode() {
            return (short) code;
        }
    }

}
