// Stand-in for the bluetoothlelib library (uk.co.alt236, not served here): a BLE device as seen
// in one scan (its advertisement bytes) with its latest RSSI reading and when it was taken.
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private int rssi;
    private long timestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord == null ? new byte[0] : scanRecord.clone();
        this.timestamp = timestamp;
    }

    public BluetoothLeDevice(BluetoothLeDevice other) {
        this(other.device, other.rssi, other.scanRecord, other.timestamp);
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getScanRecord() {
        return scanRecord.clone();
    }

    /** A newer reading of the same device. */
    public void updateRssiReading(long timestamp, int rssi) {
        this.timestamp = timestamp;
        this.rssi = rssi;
    }
}
