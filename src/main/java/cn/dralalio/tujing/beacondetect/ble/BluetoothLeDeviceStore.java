/*
 * Keeps the latest reading of each device, keyed by address, so repeat sightings update one entry
 * instead of adding duplicates. addDevice reports whether an address is new. clearGuoQiDevice
 * evicts and returns entries whose last timestamp is too old. getDeviceList hands out an
 * address-sorted list built from the stored values.
 */
package cn.dralalio.tujing.beacondetect.ble;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class BluetoothLeDeviceStore {

	private final Map<String, BluetoothLeDevice> mDeviceMap;

	public BluetoothLeDeviceStore() {
		mDeviceMap = new HashMap<String, BluetoothLeDevice>();
	}

	public boolean addDevice(final BluetoothLeDevice device) {
		boolean newDevice;
		// Duplicate address: the stored object stays in place and only takes the new timestamp and
		// RSSI.
		if (mDeviceMap.containsKey(device.getAddress())) {
			mDeviceMap.get(device.getAddress())						// 遇到已记录的重新添加修改
					.updateRssiReading(device.getTimestamp(), device.getRssi());
			newDevice = false;
		} else {
			mDeviceMap.put(device.getAddress(), device);			// 遇到未扫描到的加入
			newDevice = true;
		}

		return newDevice;
	}

	public void clear() {
		mDeviceMap.clear();
	}

	public List<BluetoothLeDevice> getDeviceList() {
		// The list is a separate ArrayList, so sorting it leaves the map untouched.
		// Case-insensitive order puts "AA:01" before "ab:02" on every call.
		final List<BluetoothLeDevice> list = new ArrayList<BluetoothLeDevice>(mDeviceMap.values());
		Collections.sort(list, new Comparator<BluetoothLeDevice>() {
			@Override
			public int compare(final BluetoothLeDevice o1, final BluetoothLeDevice o2) {
				return o1.getAddress().compareToIgnoreCase(o2.getAddress());
			}
		});
		return list;
	}

	private static FileWriter generateFile(final File outputFile, final String csvHeader) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(outputFile);
			writer.append(csvHeader);
			writer.flush();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		return writer;
	}

	/**
	 * 清除过期
	 * @param gap 过期时间(ms)
	 * @return 过期的设备，没有时为null
	 */
	public List<BluetoothLeDevice> clearGuoQiDevice(int gap){
		// Stays null when nothing expired; BeaconScanManager checks for that before calling
		// onGoneBeacon.
		List<BluetoothLeDevice> devices = null;
		Iterator<Map.Entry<String, BluetoothLeDevice>> entries = mDeviceMap.entrySet().iterator();
		long currentT = System.currentTimeMillis();
		while (entries.hasNext()) {
			Map.Entry<String, BluetoothLeDevice> entry = entries.next();
			BluetoothLeDevice device = entry.getValue();
			// Example: gap 5000, now 12000. A device last seen at 7000 gives exactly 5000, so it
			// expires; one last seen at 7001 stays.
			if(currentT - device.getTimestamp() >= gap){//过期自动删除
				if(devices==null){
					devices = new ArrayList<>();
				}
				devices.add(new BluetoothLeDevice(device));//过期后复制加入返回列表
				// Removal must go through the iterator; removing from the map directly inside this
				// loop would throw ConcurrentModificationException.
				entries.remove();
			}
		}
		return devices;
	}
}
