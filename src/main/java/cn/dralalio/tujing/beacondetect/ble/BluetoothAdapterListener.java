/*
 * Notified when a scheduled scan window opens and when it closes.
 */
package cn.dralalio.tujing.beacondetect.ble;

public interface BluetoothAdapterListener {
    void onStartScan();
    void onStopScan();
}
