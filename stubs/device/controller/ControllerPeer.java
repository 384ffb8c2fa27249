// Stand-in for the controller at the other end of Bluetooth (a device, not rebuilt), on Robolectric's Bluetooth
// shadows. It advertises the controller's service to a scan, serves the GATT service and characteristic, and answers
// the channel protocol as EvoxBleClient speaks it, from a radio thread of its own: NEW_CHANNEL_SLOT with its slots and
// MTU once notifications are on; FLOW_CONTROL quota and ADD_CHANNEL_RESPONSE to a channel request; the request's
// bytes gathered per channel; and once the client closes its side normally, an HTTP reply echoing the request's
// body, gzipped, sent within the window the client grants, then DROP_CHANNEL with the normal reason. Any other close
// from the client is acknowledged with DROP_CHANNEL 3008. A finished channel's slot is granted again. After
// holdQuota, the next channel opens with no quota: its first FLOW_CONTROL waits for releaseQuota. While busy, every
// write is refused at once. After rejectNextWrite, the next write on a request channel is answered with GATT_FAILURE
// and its bytes are lost.
package controller;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public final class ControllerPeer {
    public static final UUID SERVICE = UUID.fromString("00000700-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("cf0b1551-9f8b-405a-96a7-4403c85ae3ab");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte ADD_CHANNEL_REQUEST = 0, ADD_CHANNEL_RESPONSE = 1, FLOW_CONTROL = 2, DROP_CHANNEL = 3,
            NEW_CHANNEL_SLOT = 4;
    private static final short NORMAL = 1000, ACKNOWLEDGED = 3008;
    /** What the controller lets a client send on a channel before it grants more. */
    private static final int WINDOW = 4096;

    private final BluetoothDevice device;
    private final int slots;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "controller radio");
        thread.setDaemon(true);
        return thread;
    });
    // Touched on the radio thread only.
    private final Map<Byte, Channel> channels = new HashMap<>();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback client;
    private volatile BluetoothGattCharacteristic characteristic;
    private volatile int mtu = 23;
    private volatile boolean holdQuota;
    private volatile byte[] heldQuota;
    private volatile boolean rejectNextWrite;

    private static final class Channel {
        final ByteArrayOutputStream request = new ByteArrayOutputStream();
        int clientWindow;
        int granted = WINDOW;
        byte[] reply;
        int replySent;

        Channel(int clientWindow) {
            this.clientWindow = clientWindow;
        }
    }

    /** A controller in range: found by a scan for its service (under name, which may be null), and connectable. */
    public ControllerPeer(String address, String name, int slots) {
        this.slots = slots;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        // Advertising data: the complete list of 16-bit service UUIDs, holding the service's 0x0700.
        ScanRecord advertisement = ScanRecord.parseFromBytes(new byte[]{3, 0x03, 0x00, 0x07});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, advertisement, -60, 0));
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The next channel opens with no quota, until releaseQuota. */
    public void holdQuota() {
        holdQuota = true;
    }

    /** Sends the held channel's first FLOW_CONTROL. */
    public void releaseQuota() {
        radio.execute(() -> notifyClient(heldQuota));
    }

    /** While busy, the client's writes are refused as the stack does when it can take none. */
    public void busy(boolean busy) {
        shadowOf(gatt).setWriteCharacteristicResult(
                busy ? BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY : BluetoothStatusCodes.SUCCESS);
    }

    /** The next write on a request channel fails with GATT_FAILURE, and the controller never gets its bytes. */
    public void rejectNextWrite() {
        rejectNextWrite = true;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic shared = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        shared.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(shared);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(shared);
        client = shadow.getGattCallback();
        shadow.setGattCallback(new Air());
        gatt = newGatt;
        characteristic = shared;
        radio.execute(() -> {
            channels.clear();
            shadow.notifyConnection(device.getAddress());
        });
    }

    /** Between the two ends: hears what the client does, answers it on the radio thread, and passes it on. */
    private final class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            client.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int newMtu, int status) {
            mtu = newMtu;
            client.onMtuChanged(gatt, newMtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            client.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                radio.execute(() -> grantSlots(slots));
            }
            client.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
            byte[] packet = written.getValue().clone();
            if (rejectNextWrite && packet[0] != 0) {
                rejectNextWrite = false;
                client.onCharacteristicWrite(gatt, written, BluetoothGatt.GATT_FAILURE);
                return;
            }
            radio.execute(() -> receive(packet));
            client.onCharacteristicWrite(gatt, written, status);
        }
    }

    private void receive(byte[] packet) {
        ByteBuffer in = ByteBuffer.wrap(packet);
        byte channelId = in.get();
        if (channelId != 0) {
            Channel channel = channels.get(channelId);
            if (channel != null) {
                channel.request.write(packet, 1, packet.length - 1);
                if (channel.granted - channel.request.size() < WINDOW / 2) {
                    channel.granted = channel.request.size() + WINDOW;
                    notifyClient(op(FLOW_CONTROL, channelId, WINDOW));
                }
            }
            return;
        }
        byte op = in.get();
        byte id = in.get();
        Channel channel = channels.get(id);
        if (op == ADD_CHANNEL_REQUEST) {
            in.getShort(); // the port
            channels.put(id, new Channel(in.getShort() & 0xFFFF));
            if (holdQuota) {
                heldQuota = op(FLOW_CONTROL, id, WINDOW);
                holdQuota = false;
            } else {
                notifyClient(op(FLOW_CONTROL, id, WINDOW));
            }
            notifyClient((byte) 0, ADD_CHANNEL_RESPONSE, id);
        } else if (op == FLOW_CONTROL && channel != null) {
            channel.clientWindow += in.getShort() & 0xFFFF;
            sendReply(id, channel);
        } else if (op == DROP_CHANNEL) {
            short reason = in.getShort();
            if (reason >= 1000 && reason < 2000 && channel != null) {
                channel.reply = gzip(reply(channel.request.toString(StandardCharsets.UTF_8)));
                sendReply(id, channel);
            } else if (reason != ACKNOWLEDGED) {
                close(id);
                notifyClient(op(DROP_CHANNEL, id, ACKNOWLEDGED));
            } else {
                close(id);
            }
        }
    }

    /** An HTTP reply to the request: 200, echoing its body. */
    private static String reply(String request) {
        int split = request.indexOf("\r\n\r\n");
        String body = split < 0 ? "" : request.substring(split + 4);
        return "HTTP/1.1 200 OK\r\nContent-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    /** Sends as much of the reply as the client's window takes; the drop follows the last of it. */
    private void sendReply(byte id, Channel channel) {
        if (channel.reply == null) {
            return;
        }
        while (channel.replySent < channel.reply.length && channel.clientWindow > 0) {
            // A notification carries the ATT MTU less its 3-byte header, and the channel byte comes first.
            int size = Math.min(Math.min(mtu - 4, channel.reply.length - channel.replySent), channel.clientWindow);
            ByteBuffer out = ByteBuffer.allocate(size + 1).put(id).put(channel.reply, channel.replySent, size);
            notifyClient(out.array());
            channel.replySent += size;
            channel.clientWindow -= size;
        }
        if (channel.replySent == channel.reply.length) {
            close(id);
            notifyClient(op(DROP_CHANNEL, id, NORMAL));
        }
    }

    private void close(byte id) {
        if (channels.remove(id) != null) {
            grantSlots(1);
        }
    }

    private void grantSlots(int count) {
        notifyClient(ByteBuffer.allocate(8).put((byte) 0).put(NEW_CHANNEL_SLOT).putShort((short) count)
                .putShort((short) 0).putShort((short) mtu).array());
    }

    private static byte[] op(byte type, byte id, int value) {
        return ByteBuffer.allocate(5).put((byte) 0).put(type).put(id).putShort((short) value).array();
    }

    private void notifyClient(byte... value) {
        // Nothing reaches a client that is no longer connected.
        if (shadowOf(gatt).isConnected()) {
            client.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    private static byte[] gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
