/*
 * Runs a bound Android service that scans for iBeacons and matches each one, by its major and
 * minor numbers, to a Poi from a list the client supplies. Clients drive it through the binder
 * from onBind: setPois supplies the lookup list, and startLocation, scanPoi or
 * setAutoScanPoi(true) start the scanner through startServer. Each scan update goes to the
 * listener built in onCreate, which collects matching Pois, picks the nearest, tries to stop
 * scanning and reports both to the registered ScanResultListener. Scanning keeps running while
 * location mode or auto scan is on, because stopServer only releases the scanner when both flags
 * are off.
 */
package cn.dralalio.tujing.beacondetect.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cn.dralalio.tujing.beacondetect.ble.BeaconScanManager;
import cn.dralalio.tujing.beacondetect.ble.BeaconScanManagerListener;
import cn.dralalio.tujing.bean.Poi;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconManufacturerData;

public class BeaconDetectService extends Service {

    private static final String TAG = "BeaconDetectService";

    private List<Poi> pois;
    /**
     * Reused on every scan update: it is cleared at the start of onUpdateBeacon and then handed to
     * the listener, so a listener that keeps the reference sees it change on the next update.
     */
    private List<Poi> currentPois;

    private Location lastLocation;  // 随位置广播一起发送的位置信息

    /**
     * True from startServer until stopServer releases the scan manager (or the scan fails to
     * start), so repeated start or stop calls do nothing.
     */
    private boolean isStarted = false;  // beacon服务的开启或关闭
    private boolean isLocation = false; // 用户是否进入定位开启状态

    private boolean isScanningPoi = false;
    /**
     * While true, stopServer leaves the scanner running, and onNewBeacon sets isScanningPoi when a
     * known beacon appears.
     */
    private boolean isAutoScanPoi = false;

    private BeaconScanManager scanManager;
    private BeaconScanManagerListener beaconManagerListener;

    private long foreTimeScanBeacon = System.currentTimeMillis();

    @Override
    public IBinder onBind(Intent intent) {
        return new BeaconDetectServiceBinder();
    }

    /**
     * Each method either stores state on the outer service or changes a mode flag and then starts
     * or tries to stop scanning; stopping only takes effect once neither location mode nor auto
     * scan is on.
     */
    public class BeaconDetectServiceBinder extends Binder {

        /**
         * Stored by reference, and it must be set before any scan result arrives, because both
         * lookups iterate it directly.
         */
        public void setPois(List<Poi> pois) {
            BeaconDetectService.this.pois = pois;
        }

        public void startLocation() {
            BeaconDetectService.this.isLocation = true;
            startServer();
        }

        public void stopLocation() {
            BeaconDetectService.this.isLocation = false;
            stopServer();
        }

        public void setScanResultListener(ScanResultListener scanResultListener) {
            BeaconDetectService.this.scanResultListener = scanResultListener;
        }

        public void scanPoi() {
            isScanningPoi = true;
            startServer();
        }

        public void setAutoScanPoi(boolean isAutoScanPoi) {
            BeaconDetectService.this.isAutoScanPoi = isAutoScanPoi;

            // 如果被设置为true了，就开启，否则尝试停止
            if (isAutoScanPoi) {
                startServer();
            } else {
                stopServer();
            }

        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells Android not to call onRebind when clients bind again.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onCreate() {
        Log.w(TAG, "---------创建BeaconDetectService服务");

        currentPois = new ArrayList<>();

        beaconManagerListener = new BeaconScanManagerListener() {

            private ArrayList<BluetoothLeDevice> alBeacons = new ArrayList<>();

            @Override
            public void onUpdateBeacon(List<BluetoothLeDevice> arrayListBeacons) {
                currentPois.clear();
                Poi tempPoi;
                double tempdis = 0;
                // Starting at Double.MAX_VALUE makes the first matched beacon the nearest so far,
                // and the strict comparison keeps the earlier one on a tie; for example, matched
                // beacons with accuracy 3.2 and then 1.5 leave disPoi on the 1.5 one.
                double dis = Double.MAX_VALUE;
                Poi disPoi = null;

                for (BluetoothLeDevice beacon : arrayListBeacons) {
                    // 根据扫描到的iBeacon遍历查找poi
                    IBeaconManufacturerData iBeaconData = new IBeaconManufacturerData(beacon);
                    int major = iBeaconData.getMajor();
                    int minor = iBeaconData.getMinor();

                    tempPoi = findPoiByMajorMinor(major, minor);
                    if (tempPoi == null) {
                        // A beacon whose major and minor match no Poi is neither listed nor
                        // considered for nearest.
                        continue;
                    }
                    currentPois.add(tempPoi);
                    // 找到一个距离最短的Poi
                    tempdis = new IBeaconDevice(beacon).getAccuracy();
                    if (tempdis < dis) {
                        dis = tempdis;
                        disPoi = tempPoi;
                    }

                }

                // 扫描到结果后尝试停止扫描
                stopServer();

                // When no beacon in this update matched, currentPois is empty and disPoi is null.
                if (scanResultListener != null) {
                    scanResultListener.onScanResult(currentPois);
                    scanResultListener.onScanShortestDistancePoi(disPoi);
                }

            }

            @Override
            public void onNewBeacon(BluetoothLeDevice beacon) {
                // Only beacons that match a known Poi set isScanningPoi, and only while auto scan
                // is on.
                if (isAutoScanPoi && isInList(beacon)) {
                    Log.w(TAG, "new beacon: mac: " + beacon.getAddress());
                    isScanningPoi = true;
                }
            }


            @Override
            public void onGoneBeacon(List<BluetoothLeDevice> beacons) {

            }
        };
    }

    /**
     * 在列表中 return true 不在则return false
     */
    private boolean isInList(BluetoothLeDevice beacon) {
        // 根据扫描到的iBeacon找poi
        IBeaconManufacturerData iBeaconData = new IBeaconManufacturerData(beacon);
        int major = iBeaconData.getMajor();
        int minor = iBeaconData.getMinor();
        // Returns at the first match, whereas findPoiByMajorMinor goes through the whole list.
        for (Poi poi : pois) {
            if (major == poi.getMajor() && minor == poi.getMinor()) return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "---------销毁BeaconDetectService服务");
        // The scanner is released only if it was started; any exception during release is printed
        // and not rethrown.
        if (isStarted) {
            try {
                scanManager.setBeaconManagerListener(null);
                scanManager.stopScan();
                scanManager = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startServer() {
        if (!isStarted) {
            Log.w(TAG, "----------------------开启 BeaconDetectServer");
            isStarted = true;
            // Scan settings go onto the manager before startScan, and the listener is attached
            // only after startScan returns, so a failed start leaves no listener registered.
            scanManager = BeaconScanManager.getInstance(getApplicationContext());
            scanManager.setScanPeriod(1100);
            scanManager.setBetweenScanPeriod(1000);
            try {
                scanManager.startScan();
            } catch (Exception e) {
                e.printStackTrace();
                // Not started, so a later start call tries again.
                isStarted = false;
                return;
            }
            scanManager.setBeaconManagerListener(beaconManagerListener);
        }
    }

    private void stopServer() {
        // 如果服务状态是打开，且用户定位没有开启 isLocation，并且自动扫描POI也没有开启 isAutoScanPoi，再关闭
        if (isStarted && !isLocation && !isAutoScanPoi) {
            Log.w(TAG, "----------------------停止 BeaconDetectServer （未销毁）");
            try {
                // The listener is detached first so no further updates reach this service;
                // isStarted is cleared only if both calls succeed.
                scanManager.setBeaconManagerListener(null);
                scanManager.stopScan();
                scanManager = null;
                isStarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcasts lastLocation with flag 2 under a fixed action string, for any receiver registered
     * for that action.
     */
    private void sendLocationBc() {
        Log.i(TAG, "----发送了位置广播----");
        Intent intent = new Intent();
        intent.setAction("cn.dralalio.stepdetection.intent.action.step");
        intent.putExtra("flag", 2);
        intent.putExtra("location", lastLocation);
        sendBroadcast(intent);
    }

    /**
     * Both callbacks run once per scan update, the list first and then the nearest Poi, which may
     * be null.
     */
    public interface ScanResultListener {
        void onScanResult(List<Poi> pois);
        void onScanShortestDistancePoi(Poi poi);
    }

    private ScanResultListener scanResultListener;

    private Poi findPoiByMajorMinor(int major, int minor) {
        Poi res = null;
        // If several Pois share a major and minor pair, the last one wins; null is returned when
        // none match.
        for (Poi p : pois) {
            if (major == p.getMajor() && minor == p.getMinor())
                res = p;
        }
        return res;
    }

}
