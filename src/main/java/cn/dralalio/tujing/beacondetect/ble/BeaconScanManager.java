/*
 * Runs repeated BLE scans as a singleton and turns raw results into iBeacon arrival, departure and
 * snapshot events. BluetoothLeScanner opens a scan window of scanPeriod ms and feeds each
 * advertisement to onLeScan. onLeScan keeps only iBeacons and records them in the device store,
 * and a first sighting fires onNewBeacon. When a window closes, onStopScan evicts beacons unseen
 * for deprecatedTime ms, reporting them through onGoneBeacon. It then passes the remaining
 * beacons, sorted by address, to onUpdateBeacon. New period values take effect only after
 * restartScan.
 */
package cn.dralalio.tujing.beacondetect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils;

public class BeaconScanManager implements BluetoothAdapter.LeScanCallback, BluetoothAdapterListener{
    private BluetoothLeScanner scanner;
    private BluetoothLeDeviceStore mDeviceStore;
    /**
     * While null, all three events are silently dropped.
     */
    private BeaconScanManagerListener listener;
    private int scanPeriod = 2000;// 扫描周期默认2秒
    private int betweenScanPeriod = 0;// 扫描间隔周期默认0秒
    /**
     * Trace with a 2000 ms window, no gap, and a restart every 2050 ms: a beacon last heard at t=0
     * shows gaps of 2000 and 4050 at the first two window ends. At the third window end, at 6100,
     * the gap reaches 5000 or more, so the beacon is evicted there.
     */
    private int deprecatedTime = 5000;// 5秒后 过期。没有扫描到时，会被认为已经离开过期beacon。
    private static BeaconScanManager manager;
    private static final String TAG = "BeaconScanManager";
    public static BeaconScanManager getInstance(Context context){
        if(manager==null){
            synchronized (new Object()){
                if(manager==null) manager = new BeaconScanManager(context);
            }
        }
        return manager;
    }
    private BeaconScanManager(Context context){
        Log.w(TAG,"创建BeaconScanManager");
        mDeviceStore = new BluetoothLeDeviceStore();
        // Passes itself as both scan callback and adapter listener, so raw results and window
        // boundaries both come back here.
        scanner = new BluetoothLeScanner(this, new BluetoothUtils(context));
        scanner.setBluetoothAdapterListener(this);

    }
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BluetoothLeDevice bluetoothLeDevice = new BluetoothLeDevice(device,
                rssi, scanRecord, System.currentTimeMillis());
        final BeaconType type = BeaconUtils.getBeaconType(bluetoothLeDevice);
        // Other beacon types are dropped here, so they never enter the store or reach the
        // listener.
        if(type==BeaconType.IBEACON){
            // A repeat sighting only refreshes RSSI and timestamp; that fresh timestamp is what
            // keeps a beacon from expiring.
            boolean isNewDevice = mDeviceStore.addDevice(bluetoothLeDevice);
            if (isNewDevice) {
                // 判断新设备
                if(listener!=null)listener.onNewBeacon(bluetoothLeDevice);
            }
        }
    }

    public void setBeaconManagerListener(BeaconScanManagerListener listener){
        this.listener = listener;
    }

    public void startScan(){
        // Ignored while a scan or schedule is already running. A scanPeriod of 0 or less scans
        // without windows, so onStopScan, expiry and update events never fire.
        scanner.scanLeDevice(scanPeriod, betweenScanPeriod, true);
    }

    public void stopScan(){
        // The -1 values are ignored when disabling. The store is emptied without onGoneBeacon, so
        // held beacons produce no departure events.
        scanner.scanLeDevice(-1, -1, false);
        mDeviceStore.clear();
    }

    /**
     * 设置（后台）扫描周期。
     * @param scanPeriod 单位毫秒 (ms)
     */
    public void setScanPeriod(int scanPeriod){
        this.scanPeriod = scanPeriod;
    }

    /**
     * 设置（后台）两次扫描之间的间隔周期
     * @param period 单位毫秒(ms)
     */
    public void setBetweenScanPeriod(int period){
        betweenScanPeriod = period;
    }

    /**
     * 重启后台扫描。（适用动态更改扫描周期和扫描间隔周期后）
     */
    public void restartScan(){
        // Stopping first is required because startScan does nothing while a schedule is running.
        stopScan();
        startScan();
    }

    /**
     * @param time ms
     */
    public void setDeprecatedTime(int time){
        deprecatedTime = time;
    }

    @Override
    public void onStartScan() {
        Log.d(TAG,"~开启扫描");
    }

    @Override
    public void onStopScan() {
        Log.d(TAG,"~关闭扫描");
        // Expired beacons are removed before the snapshot, so onUpdateBeacon never includes
        // beacons just reported gone; a null result means none expired.
        List<BluetoothLeDevice> devices = mDeviceStore.clearGuoQiDevice(deprecatedTime);// 处理清楚过期
        if(devices!=null &&listener!=null){
            listener.onGoneBeacon(devices);
        }
        if(listener!=null){
            listener.onUpdateBeacon(mDeviceStore.getDeviceList());
        }

    }
}
