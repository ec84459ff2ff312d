// Stand-in for the bluetoothlelib library (uk.co.alt236, not served here). Reads the iBeacon
// fields from a BLE advertisement: the manufacturer-specific AD structure (type 0xFF) holding
// company 0x004C, type 0x02, length 0x15, then proximity UUID (16 bytes), major and minor
// (2 bytes each, big-endian) and the calibrated tx power at 1 m (a signed byte, dBm).
package uk.co.alt236.bluetoothlelib.device.beacon.ibeacon;

import java.util.Locale;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class IBeaconManufacturerData {
    private static final int LENGTH = 25;
    private final byte[] data = new byte[LENGTH];

    public IBeaconManufacturerData(BluetoothLeDevice device) {
        byte[] record = device.getScanRecord();
        int start = findIBeaconData(record);
        if (start < 0) {
            throw new IllegalArgumentException("not an iBeacon advertisement");
        }
        System.arraycopy(record, start, data, 0, LENGTH);
    }

    /** Where the iBeacon manufacturer data (from the 0x4C company byte) starts, or -1. */
    public static int findIBeaconData(byte[] record) {
        int i = 0;
        while (record != null && i + 1 < record.length) {
            int len = record[i] & 0xFF;
            if (len == 0) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            int d = i + 2;
            if (type == 0xFF && len - 1 >= LENGTH && d + LENGTH <= record.length
                    && (record[d] & 0xFF) == 0x4C && record[d + 1] == 0x00
                    && record[d + 2] == 0x02 && record[d + 3] == 0x15) {
                return d;
            }
            i += len + 1;
        }
        return -1;
    }

    public String getUUID() {
        StringBuilder s = new StringBuilder();
        for (int i = 4; i < 20; i++) {
            if (i == 8 || i == 10 || i == 12 || i == 14) {
                s.append('-');
            }
            s.append(String.format(Locale.US, "%02x", data[i] & 0xFF));
        }
        return s.toString();
    }

    public int getMajor() {
        return ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
    }

    public int getMinor() {
        return ((data[22] & 0xFF) << 8) | (data[23] & 0xFF);
    }

    public int getCalibratedTxPower() {
        return data[24];
    }
}
