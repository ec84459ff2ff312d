// Stand-in for the bluetoothlelib library (uk.co.alt236, not served here): an iBeacon and its
// estimated distance from the latest RSSI and the calibrated tx power, by the log-distance path
// loss model d = 10 ^ ((txPower - rssi) / (10 * n)) with n = 2 (free space), in metres.
package uk.co.alt236.bluetoothlelib.device.beacon.ibeacon;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class IBeaconDevice extends BluetoothLeDevice {
    private static final double PATH_LOSS_EXPONENT = 2.0;
    private final IBeaconManufacturerData data;

    public IBeaconDevice(BluetoothLeDevice device) {
        super(device);
        data = new IBeaconManufacturerData(device);
    }

    /** Estimated distance in metres; -1 when there is no reading. */
    public double getAccuracy() {
        if (getRssi() == 0) {
            return -1;
        }
        return Math.pow(10, (data.getCalibratedTxPower() - getRssi()) / (10 * PATH_LOSS_EXPONENT));
    }
}
