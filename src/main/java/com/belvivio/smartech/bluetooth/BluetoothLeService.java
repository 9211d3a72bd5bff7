/*
 * Keeps one GATT connection to a meter inside a bound Android service and turns every GATT
 * callback into a broadcast Intent. Clients bind through LocalBinder, call initialize to get the
 * adapter, and then connect by address. Writes to a characteristic or a notification descriptor
 * set mBusy before the request goes out, and the matching callback clears it, so a caller can
 * issue one write and then call waitIdle before the next. The static mThis and mBluetoothGatt let
 * code without a binding reach the instance and the connection through getInstance and getBtGatt.
 * Nothing in this class sets the public reading fields.
 */
package com.belvivio.smartech.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT connection to the meter and its latest readings. Everything the GATT callback
 * reports is passed on as a broadcast (ACTION_* with EXTRA_STATUS, EXTRA_UUID, EXTRA_DATA).
 * One operation is pending at a time: waitIdle waits for its callback.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    private final static String ACTION_GATT_CONNECTED = "com.belvivio.smartech.ACTION_GATT_CONNECTED";
    private final static String ACTION_GATT_DISCONNECTED = "com.belvivio.smartech.ACTION_GATT_DISCONNECTED";
    private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.belvivio.smartech.ACTION_GATT_SERVICES_DISCOVERED";
    private final static String ACTION_DATA_READ = "com.belvivio.smartech.ACTION_DATA_READ";
    private final static String ACTION_DATA_NOTIFY = "com.belvivio.smartech.ACTION_DATA_NOTIFY";
    private final static String ACTION_DATA_WRITE = "com.belvivio.smartech.ACTION_DATA_WRITE";
    /**
     * EXTRA_STATUS carries the GATT status on every broadcast. EXTRA_UUID and EXTRA_DATA are added
     * only to the characteristic broadcasts: read, notify and write.
     */
    private final static String EXTRA_DATA = "com.belvivio.smartech.EXTRA_DATA";
    private final static String EXTRA_UUID = "com.belvivio.smartech.EXTRA_UUID";
    private final static String EXTRA_STATUS = "com.belvivio.smartech.EXTRA_STATUS";

    // Client characteristic configuration descriptor, written to switch notifications on or off
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Readings decoded from the meter (pressures P1/P2, temperatures T1/T2) and the target
    // pressures from the refrigerant tables; refri_type 0 is R-22, 1 R-410A, 2 R-134A.
    public float readingP1, readingP2, readingT1, readingT2;
    public float readingPLA, readingPHA;
    public int refri_type = 0;

    /**
     * Set in onCreate so that getInstance can return the running service. It is null until a
     * service has been created, and a later instance replaces it.
     */
    private static BluetoothLeService mThis = null;
    /**
     * Static, so getBtGatt returns the connection last opened by any instance. connect replaces it
     * and close sets it back to null.
     */
    private static BluetoothGatt mBluetoothGatt = null;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Volatile because GATT callbacks arrive on a different thread from the callers that read
     * these flags, such as numConnectedDevices and waitIdle.
     */
    private volatile boolean mConnected = false;
    /**
     * True from the moment a write request is issued until its callback arrives. waitIdle polls
     * this flag.
     */
    private volatile boolean mBusy = false;

    private final IBinder mBinder = new LocalBinder();

    /**
     * onBind returns this binder, and a bound client calls getService on it to reach this same
     * service instance.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only these two states update mConnected and broadcast, with the raw status attached.
            // Intermediate states such as connecting are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                broadcastUpdate(ACTION_GATT_CONNECTED, status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only the status is sent. A receiver then calls getSupportedGattServices to see which
            // services were found.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A notification is not the answer to a pending request, so mBusy is left alone. The
            // status is reported as success because this callback carries none.
            broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Busy is cleared before the broadcast, so a receiver that calls waitIdle on it does
            // not block.
            mBusy = false;
            broadcastUpdate(ACTION_DATA_READ, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mBusy = false;
            broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This callback ends the descriptor write started in setCharacteristicNotification.
            // Nothing is broadcast, so callers see the write finish only when waitIdle returns.
            mBusy = false;
        }
    };

    private void broadcastUpdate(String action, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        // This is the characteristic's current value: what the device sent for a read or a
        // notification, and what was set for a write.
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static BluetoothLeService getInstance() {
        return mThis;
    }

    public static BluetoothGatt getBtGatt() {
        return mBluetoothGatt;
    }

    /**
     * Must run before connect, which uses mBtAdapter. It returns false when the system reports no
     * Bluetooth adapter.
     */
    public boolean initialize() {
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = mBluetoothManager.getAdapter();
        return mBtAdapter != null;
    }

    /**
     * Starts a connection; the outcome arrives as ACTION_GATT_CONNECTED or _DISCONNECTED.
     */
    public boolean connect(final String address) {
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        // With autoConnect false this is a direct, one-time connection attempt.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallbacks);
        Log.d(TAG, "Trying to create a new connection to " + address);
        // True only means the request was made. Whether the device connected arrives later through
        // the callback.
        return mBluetoothGatt != null;
    }

    /**
     * There is one connection at a time, so it is dropped whatever the address.
     */
    public void disconnect(String address) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        // Releases the client and drops the static reference. mConnected is cleared here directly
        // rather than left to a disconnect callback.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnected = false;
    }

    public int numConnectedDevices() {
        // Returns 0 or 1, because the service holds at most one connection.
        return mConnected ? 1 : 0;
    }

    public int getNumServices() {
        // Needs an open connection. The list stays empty until service discovery has finished.
        return mBluetoothGatt.getServices().size();
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return mBluetoothGatt.getServices();
    }

    /**
     * Enables or disables notification on the characteristic, locally and on the device.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // If local registration fails, the descriptor is not written and mBusy is not set, so a
        // later waitIdle returns at once.
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return;
        }
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Enabling writes the notification value, not the indication value.
        clientConfig.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // Busy is set first because the callback may come before the call returns.
        mBusy = true;
        // When the request is refused, no callback will follow. Busy is therefore cleared again so
        // that waitIdle does not wait out its whole timeout.
        if (!mBluetoothGatt.writeDescriptor(clientConfig)) {
            mBusy = false;
        }
    }

    /**
     * Writes the first length bytes of value.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int length) {
        // Example: a 20-byte buffer with length 5 sends its first 5 bytes. A length greater than
        // value.length pads the copy with zero bytes.
        characteristic.setValue(Arrays.copyOf(value, length));
        write(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte b) {
        characteristic.setValue(new byte[] {b});
        write(characteristic);
    }

    private void write(BluetoothGattCharacteristic characteristic) {
        mBusy = true;
        // Same rule as the descriptor write: busy is set before the request and cleared at once if
        // the request is refused.
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            mBusy = false;
        }
    }

    /**
     * Waits until the pending operation's callback has come or timeout ms have passed.
     */
    public void waitIdle(int timeout) {
        // Example: waitIdle(500) returns as soon as a callback clears busy, or after about 500 ms
        // plus at most one 10 ms sleep. If nothing is pending it returns at once. A timeout does
        // not cancel the pending operation, so busy may still be true afterwards.
        long end = System.currentTimeMillis() + timeout;
        while (mBusy && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, just as a timeout would.
                break;
            }
        }
    }
}
