package cn.dralalio.tujing.beacondetect.ble;

import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * onGoneBeacon receives copies and is never called with an empty list; onUpdateBeacon fires every
 * timed cycle.
 */
public interface BeaconScanManagerListener {
    /**
     * @param device 发现beacon
     */
    void onNewBeacon(BluetoothLeDevice device);

    /**
     * @param devices 离开或过期的beacons
     */
    void onGoneBeacon(
            List<BluetoothLeDevice> devices);

    /**
     * 每次扫描完成，会更新一遍现扫描到的beacon，不管其是否更改
     * @param devices 当前扫描到的beacons
     */
    void onUpdateBeacon(List<BluetoothLeDevice> devices);
}
