// Stand-in for the bluetoothlelib library (uk.co.alt236, not served here): kinds of beacon.
package uk.co.alt236.bluetoothlelib.device.beacon;

public enum BeaconType {
    NOT_A_BEACON, IBEACON
}
