// Stand-in for the refrigerant meter, a Bluetooth LE device no machine here has.
package com.belvivio.smartech.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the refrigerant meter, a Bluetooth LE device no test machine has. It plays the
 * meter over Robolectric's Bluetooth shadows: it answers running LE scans, accepts a GATT
 * connection, offers the serial service (SensorTag.UUID_SPP_*) and speaks the meter's packets
 * on it. The app writes packets ('$', total length, command, ...) to the config characteristic,
 * whole or a byte at a time; the meter sends its packets ('%', length, command, ...) as
 * notifications of the data characteristic, once the app has enabled them.
 */
public class MeterStandIn {
    // Commands (byte 2)
    public static final int STATUS = 0x05, CALIBRATION = 0x09, READING = 0x0B;
    // Unit flags (byte 6 of a reading): bits 0-1 the pressure unit, bit 2 Celsius
    public static final int PSIG = 0, KPA = 1, KGCM = 2, BAR = 3, CELSIUS = 4;
    // A value out of the meter's range is sent as +/-30000 tenths
    public static final float OVERLOAD = 3000f;

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final int rssi;
    // false: out of range, a connection attempt gets no answer
    public boolean reachable = true;
    // Whole packets the app has written, in order
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    public boolean notifying;

    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;

    public MeterStandIn(String address, String name, int rssi) {
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Advertises once to every LE scan running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, rssi, new byte[0]);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        if (!reachable) {
            return;
        }
        gatt = newGatt;
        notifying = false;
        partial.reset();
        BluetoothGattService serial = new BluetoothGattService(SensorTag.UUID_SPP_SERV, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(SensorTag.UUID_SPP_DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        serial.addCharacteristic(data);
        serial.addCharacteristic(new BluetoothGattCharacteristic(SensorTag.UUID_SPP_CONF,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));

        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(serial);
        link.allowCharacteristicNotification(data);
        link.setGattCallback(new Radio(link.getGattCallback()));
        // The radio answers after connectGatt has returned
        new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(device.getAddress()));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The link is lost from the meter's side (switched off, out of range). */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /**
     * A 20-byte reading (READING) or calibration request (CALIBRATION). The meter measures in
     * psig and °F, sent in tenths; the unit flags name the units it displays.
     */
    public static byte[] packet(int command, float p1, float p2, float t1, float t2, int units) {
        byte[] p = new byte[20];
        p[0] = '%';
        p[1] = 20;
        p[2] = (byte) command;
        p[6] = (byte) units;
        putTenths(p, 7, p1);
        putTenths(p, 9, p2);
        putTenths(p, 11, t1);
        putTenths(p, 13, t2);
        p[19] = checksum(p, 19);
        return p;
    }

    private static void putTenths(byte[] p, int at, float value) {
        int tenths = Math.round(value * 10);
        p[at] = (byte) tenths;
        p[at + 1] = (byte) (tenths >> 8);
    }

    /** The low byte of the unsigned sum of the first n bytes. */
    public static byte checksum(byte[] p, int n) {
        int sum = 0;
        for (int i = 0; i < n; i++)
            sum += p[i] & 0xFF;
        return (byte) sum;
    }

    /** Notifies the packet on the data characteristic. */
    public void send(byte[] packet) {
        if (!notifying) {
            return;
        }
        data.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, packet);
    }

    private synchronized void take(byte[] bytes) {
        partial.write(bytes, 0, bytes.length);
        byte[] in = partial.toByteArray();
        int start = 0;
        while (start < in.length) {
            if (in[start] != '$') {
                start++;            // not a packet start: skipped
            } else if (in.length - start >= 2 && in.length - start >= in[start + 1]) {
                byte[] packet = Arrays.copyOfRange(in, start, start + in[start + 1]);
                start += packet.length;
                received.add(packet);
                answer(packet);
            } else {
                break;              // the rest of this packet is still to come
            }
        }
        partial.reset();
        partial.write(in, start, in.length - start);
    }

    private void answer(byte[] packet) {
        if (packet[2] == STATUS) {
            send(new byte[] {'%', 4, STATUS, packet[3]});
        } else if (packet[2] == CALIBRATION) {
            // The app's table pressures: the calibration succeeds when they arrived whole
            byte[] result = {'%', 5, CALIBRATION, (byte) (checksum(packet, 8) == packet[8] ? 1 : 0), 0};
            result[4] = checksum(result, 4);
            send(result);
        }
    }

    /** Sits between the phone's GATT client and the app's callback, seeing what the app writes. */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Radio(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            take(written);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }
    }
}
