package cn.dralalio.tujing.beacondetect.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothLeScanner {

	private static final String TAG = BluetoothLeScanner.class.getSimpleName();

	/**
	 * Binds to the constructing thread's Looper. Constructing this on a thread without a Looper
	 * makes the Handler constructor throw.
	 */
	private final Handler mHandler = new Handler();

	private final BluetoothAdapter.LeScanCallback mLeScanCallback;
	private final BluetoothUtils mBluetoothUtils;
	private volatile boolean mScanning;
	// A periodic schedule is running (mScanning is false in its pauses).
	private boolean mScheduled;
	private Timer mTimer;
	private BluetoothAdapterListener bluetoothAdapterListener;

	public BluetoothLeScanner(final BluetoothAdapter.LeScanCallback leScanCallback, final BluetoothUtils bluetoothUtils) {
		mLeScanCallback = leScanCallback;
		mBluetoothUtils = bluetoothUtils;
		mTimer = new Timer();
	}
	public void setBluetoothAdapterListener(BluetoothAdapterListener l){
		bluetoothAdapterListener = l;
	}
	public boolean isScanning() {
		return mScanning;
	}

	/**
	 * 扫描
	 * @param period 扫描周期
	 * @param intervalPeriod 扫描间隔周期
	 * @param enable 是否有效
	 */
	public void scanLeDevice(final int period, final int intervalPeriod, final boolean enable) {
		// Each timer tick starts a scan and posts its stop period ms later. Ticks repeat every
		// period + intervalPeriod + 50 ms, e.g. 2000 + 0 + 50 = 2050 ms, so a stop lands 50 ms
		// before the next start.
		if (enable) {
			if(!mScanning && !mScheduled){																		// 关闭状态（（没扫描）

				Log.d(TAG, "~~~~~~~~~~~~~~~~~Starting Scan~~~~~~~~~~~~~~~~~");

				// period <= 0 scans continuously and never calls onStartScan or onStopScan.
				if (period > 0) {															// 扫描周期大于0（需要间断性扫描）
					mTimer.schedule(new TimerTask() {
						@Override
						synchronized public void run() {
							mHandler.postDelayed(new Runnable() {								// 用handler延迟处理扫描结束（目的是使停止的关闭延迟扫描周期时间）
								@Override
								public void run() {
									mScanning = false;												// 关闭扫描状态
									mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);// 关闭扫描
									if(bluetoothAdapterListener!=null){
										bluetoothAdapterListener.onStopScan();
									}
								}
							}, period);															// 延迟关闭周期

							mScanning = true;													// 阐述正在开启扫描
							mBluetoothUtils.getBluetoothAdapter().startLeScan(mLeScanCallback);	// 开启扫描
							if(bluetoothAdapterListener!=null){
								bluetoothAdapterListener.onStartScan();
							}
						}
					}, 0, period + intervalPeriod + 50);														// 定时 开启扫描 周期为 扫描周期+扫描间隔周期 延迟0秒有效 50毫秒的时间用于处理延迟扫描的关闭
					mScheduled = true;
				} else {																	// 周期不属于间断性扫描时
					mScanning = true;														// 阐述正在开启扫描
					mBluetoothUtils.getBluetoothAdapter().startLeScan(mLeScanCallback);		// 开启扫描
				}
			}
		} else {																			// 准备关闭时
			Log.d(TAG, "~~~~~~~~~~~~~~~~~Stopping Scan~~~~~~~~~~~~~~~~~");

			mScanning = false;																// 阐述关闭状态
			mScheduled = false;
			// A cancelled Timer cannot schedule again, so a fresh one is created for the next
			// start. A stop still posted for the last window must not end the next scan early.
			mTimer.cancel();
			mTimer = new Timer();
			mHandler.removeCallbacksAndMessages(null);
			mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);				// 关闭扫描
		}
	}

}
