// Stand-in for the bluetoothlelib library (uk.co.alt236, not served here): tells an iBeacon
// from other BLE advertisements.
package uk.co.alt236.bluetoothlelib.device.beacon;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconManufacturerData;

public final class BeaconUtils {
    private BeaconUtils() {
    }

    public static BeaconType getBeaconType(BluetoothLeDevice device) {
        return IBeaconManufacturerData.findIBeaconData(device.getScanRecord()) >= 0
                ? BeaconType.IBEACON : BeaconType.NOT_A_BEACON;
    }
}
