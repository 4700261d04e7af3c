/*
 * Tracks Bluetooth and Wi-Fi state through one broadcast receiver and answers time-limited
 * questions about nearby and connected car and phone devices. register subscribes the receiver to
 * discovery, ACL, adapter and Wi-Fi events, and unregister removes it. startDiscovery and
 * stopDiscovery drive the scans; the DISCOVERY_STARTED broadcast resets the found set, and
 * DISCOVERY_FINISHED tallies it into counts and flags. The getters ignore scan results once the
 * last finished discovery is older than a set age. Car connection state follows ACL events, and an
 * optional listener hears car connects and disconnects.
 */
package com.qihoo.activityrecog;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class QNetworkStatus {
	public interface QNetworkStatusListener {
		public void onCarBluetoothDisconnected();
		public void onCarBluetoothConnected();
	}
	
	private QNetworkStatusListener listener;
	private WifiManager wifiManager;
	private BluetoothAdapter bluetoothAdapter;
	private Context context;
	/**
	 * Devices reported during the current scan; cleared when a scan starts.
	 */
	private Set<BluetoothDevice> foundDevices = new HashSet<BluetoothDevice>();
	/**
	 * Every ACL-connected device is added here, car or not; carConnected is recomputed from it
	 * with hasCarDevice.
	 */
	private Set<BluetoothDevice> connectedCarDevices = new HashSet<BluetoothDevice>();
	/**
	 * Bonded car devices, refreshed at each scan start and used to set pairedCarNearby.
	 */
	private Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
	
	/**
	 * For each car device seen, the finish time of every scan that found it; hasFrequentDevice
	 * reads these lists.
	 */
	private HashMap<BluetoothDevice, List<Long>> deviceSeenTimes = new HashMap<BluetoothDevice, List<Long>>();
	
	private int foundCount = 0;
	private int carFoundCount = 0;
	private int phoneBluetoothCount = 0;
	
	private boolean carNearby = false;
	private boolean pairedCarNearby = false;
	private boolean carConnected = false;
	
	private long carDisconnectTime = 0;
	
	private long lastDiscoveryFinishTime = 0;
	
	/**
	 * -1 until a network-state broadcast arrives, then 1 for connected and 0 otherwise.
	 */
	private int wifiState = -1;
	/**
	 * Set from startDiscovery's return value and cleared by stopDiscovery or the finished
	 * broadcast.
	 */
	private boolean discovering = false;

	/**
	 * Errors are printed and leave the fields unset; startDiscovery and stopDiscovery check for a
	 * null adapter.
	 */
	QNetworkStatus(Context context)
	{
		try {
			this.context = context;
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setCarBluetoothListener(QNetworkStatusListener listener) {
		this.listener = listener;
	}
	
	@SuppressLint("NewApi")
	public void unregister() {
		context.unregisterReceiver(receiver);
	}
	
	@SuppressLint("NewApi")
	public void register() {
		// The same receiver is registered once per filter; one unregisterReceiver call in
		// unregister removes it.
		IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(receiver, intent);
		intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, intent);
		intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		context.registerReceiver(receiver, intent);
		
		IntentFilter filter = new IntentFilter();  
        // WIFI 状态变化  
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  
        // 网络状态变化  
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);  
        context.registerReceiver(receiver, filter); 
        
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}
	
	public boolean isWifiConnected() {
        return wifiState == 1;
	}
	
	public void startDiscovery() {
		try {
			if (bluetoothAdapter != null) {
				// startDiscovery returns false when the scan could not begin, so discovering stays
				// false.
				discovering = bluetoothAdapter.startDiscovery();	//开始查找蓝牙设备的方法
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public boolean isDiscovering() {
		return discovering;
	}
	
	public void stopDiscovery() {
		if (bluetoothAdapter != null && discovering) {
			bluetoothAdapter.cancelDiscovery();
			discovering = false;
		}
	}
	
	public boolean isBluetoothEnabled() { 
		try {
			return bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
		} catch (SecurityException t) {
			t.printStackTrace();
			return false;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Example: a scan finished at 100000 and a query at 161000 gives 0, since 61000 > 60000.
	 */
	public int getPhoneBluetoothCount() {
		// In case discovery has not been executed, or bluetooth has been closed
		return System.currentTimeMillis() - lastDiscoveryFinishTime > 60*1000 ? 0 : phoneBluetoothCount; 
	}
	
	/**
	 * Same staleness rule as the phone count, but with a 30-second limit.
	 */
	public boolean isPairedCarNearby() {
		// In case discovery has not been executed, or bluetooth has been closed
		return System.currentTimeMillis() - lastDiscoveryFinishTime > 30*1000 ? false : pairedCarNearby; 
	}
	
	public boolean isCarConnected() {
		return carConnected;
	}
	
	/**
	 * Example: a car disconnect at 50000 and a query at 70000 gives true while no car is
	 * connected.
	 */
	public boolean isCarRecentlyDisconnected() {
		return carConnected == false && System.currentTimeMillis() - carDisconnectTime < 30*1000; 
	}
	
	public boolean hasPairedCarBluetooth() {
		return getPairedCarDevices().size() > 0;
	}
	
	@Deprecated
	public boolean isCarNearby() {
		// In case discovery has not been executed, or bluetooth has been closed
		return System.currentTimeMillis() - lastDiscoveryFinishTime > 90*1000 ? false : carNearby; 
	}
	
	private boolean isPhoneDevice(BluetoothDevice device) {
		if (device != null && device.getBluetoothClass() != null) {
			int majorClass = device.getBluetoothClass().getMajorDeviceClass();
			return majorClass == BluetoothClass.Device.Major.PHONE;
		}
		return false;
	}
	
	private static boolean isCarDevice(BluetoothDevice device) {
		if (device != null && device.getBluetoothClass() != null) {
			int deviceClass = device.getBluetoothClass().getDeviceClass();
			// Car-audio: 1032, Hands-Free: 1056
			return deviceClass == 1032 || deviceClass == 1056;
		}
		return false;
	}
	
	private boolean hasCarDevice(Set<BluetoothDevice> devices) {
		for (BluetoothDevice device : devices) {
			if (isCarDevice(device)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A device counts as frequent when at least five of its recorded sightings fall within the
	 * last six minutes; lists with fewer than five entries are skipped early. Example: sightings
	 * 1, 2, 3, 4 and 7 minutes ago give a count of 4, so not frequent.
	 */
	private boolean hasFrequentDevice(HashMap<BluetoothDevice, List<Long>> devices) {
		long currentTime = System.currentTimeMillis();
		final long timeDelta = 6*1000*60;
		
		for (Map.Entry<BluetoothDevice, List<Long>> e : devices.entrySet()) {
			List<Long> times = e.getValue();
			if (times.size() < 5) {
				continue;
			}
			int count = 0;
			
			for (Long time : times) {
				if (currentTime <= time + timeDelta) {
					++count;
				}
			}
			
			if (count >= 5) {
				BluetoothDevice device = e.getKey();
				return true;
			}
		}
		
		return false;
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context arg0, Intent intent) 
		{
			try {
				final String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					foundDevices.add(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					// Clearing here makes the finished tally cover one scan only.
					foundDevices.clear();
					pairedDevices = getPairedCarDevices();
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					// This time stamps the getters' staleness checks and every sighting recorded
					// below.
					lastDiscoveryFinishTime = System.currentTimeMillis();
					
					discovering = false;
					foundCount = foundDevices.size();
					Log.d("QNetworkStatus", "Finished discovery bluetooth, count = " + foundCount);
					
					// Counts and the paired flag are reset, then rebuilt from this scan's devices.
					carFoundCount = 0;
					phoneBluetoothCount = 0;
					pairedCarNearby = false;
					
					for (BluetoothDevice device : foundDevices) {
						BluetoothDevice theDevice = device;

						if (isCarDevice(theDevice)) {
							++carFoundCount;
						}
						
						if (isPhoneDevice(theDevice)) {
							++phoneBluetoothCount;
						}
						
						// Only car devices are matched against paired cars and get sightings
						// recorded.
						if (isCarDevice(theDevice)) {
							if (pairedDevices.contains(theDevice)) {
								pairedCarNearby = true;
							}
							
							if (deviceSeenTimes.containsKey(theDevice)) {
								deviceSeenTimes.get(theDevice).add(lastDiscoveryFinishTime);								
							} else {
								List<Long> times = new ArrayList<Long>();
								times.add(lastDiscoveryFinishTime);
								deviceSeenTimes.put(theDevice, times);
							}
						}
					}
					
					// carNearby looks at sightings across scans, not just this one.
					carNearby = hasFrequentDevice(deviceSeenTimes);
					
					Log.d("QNetworkStatus", "PhoneBluetoothCount: " + phoneBluetoothCount);
				} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {  
					Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (null != parcelableExtra) {
						NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
						NetworkInfo.State state = networkInfo.getState();
						boolean isConnected = state == NetworkInfo.State.CONNECTED;// 当然，这边可以更精确的确定状态
						// Connection info is read only on the first report or when the state
						// flips.
						int newState = isConnected ? 1 : 0;
						if (wifiState == -1 || wifiState != newState) {
							WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							if (wifiInfo != null) {
								wifiInfo.getSSID();
								wifiInfo.getBSSID();
							}
						}
						wifiState = newState;
					}
				}  else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {  
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					
					// The listener hears only car devices, but every device joins the connected
					// set.
					if (isCarDevice(device) && listener != null) {
						listener.onCarBluetoothConnected();
					}
					connectedCarDevices.add(device);
					carConnected = hasCarDevice(connectedCarDevices);
				}  else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {  
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					if (isCarDevice(device)) {
						if (listener != null) {
							listener.onCarBluetoothDisconnected();
						}
						// The disconnect time is stored only for car devices, for
						// isCarRecentlyDisconnected.
						carDisconnectTime = System.currentTimeMillis();
					}
					
					connectedCarDevices.remove(device);
					carConnected = hasCarDevice(connectedCarDevices);
				} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					int state = intent.getIntExtra(
							BluetoothAdapter.EXTRA_STATE,
							BluetoothAdapter.ERROR);
					switch (state) {
			        // Turning off clears only the flag; the connected set is emptied once the
			        // adapter is fully off.
			        case BluetoothAdapter.STATE_OFF: 
			        	connectedCarDevices.clear();
			        	carConnected = false;
						break;
			        case BluetoothAdapter.STATE_TURNING_OFF:
			        	carConnected = false;
			        	break;
			        case BluetoothAdapter.STATE_ON: 
			        	break;
			        case BluetoothAdapter.STATE_TURNING_ON:
                        break;
					}
				}
            } catch (Throwable t){
            	t.printStackTrace();
            }
		}
	};
	
	/**
	 * Filters the bonded devices with isCarDevice; errors are printed and whatever was collected
	 * is returned.
	 */
	private Set<BluetoothDevice> getPairedCarDevices() {
		Set<BluetoothDevice> ret = new HashSet<BluetoothDevice>();
		
		try {
			Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
			
			if (devices.size() > 0) {
				for (BluetoothDevice device : devices) {
					if (isCarDevice(device)) {
						ret.add(device);
						
						Log.d("QNetworkStatus", "Bluetooth: " + device.getName() + ", " + device.getAddress() + ", " + device.getBluetoothClass().getDeviceClass());
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return ret;
	}	
}
