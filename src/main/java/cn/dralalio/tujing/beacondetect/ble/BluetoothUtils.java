/*
 * Holds the adapter from the system BluetoothManager and offers a static call that switches on the
 * default adapter.
 */
package cn.dralalio.tujing.beacondetect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Access to the device's Bluetooth adapter.
 */
public class BluetoothUtils {

    private final BluetoothAdapter mBluetoothAdapter;

    public BluetoothUtils(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, so callers of getBluetoothAdapter
        // must check for it.
        mBluetoothAdapter = manager.getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Switches Bluetooth on when the device has it and it is off.
     */
    public static void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            // enable() only starts switching Bluetooth on and returns at once; the adapter is on
            // only after a later state change.
            adapter.enable();
        }
    }
}
