/*
 * Tracks Wi-Fi and Bluetooth connectivity and nearby Bluetooth devices through one broadcast
 * receiver. It reports link changes to a listener and builds a text summary of discovered devices.
 * register() must run before any events arrive, and unregister() removes that same receiver.
 * Connection events go straight to BluetoothListener.onConnection. Scan results are gathered in
 * foundDevices and copied to devices only when a scan finishes. getDiscoveryResult() starts a new
 * scan but formats the last finished one, so its output is one scan behind.
 */
package com.qihoo.srautosdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

final class Bluetooth {

    public interface BluetoothListener {
        /**
         * type is "wifi" or "bluetooth". For Wi-Fi the last two arguments carry the SSID and
         * BSSID, and for Bluetooth the device name and address. Both stay empty strings when the
         * broadcast or the manager gives no details.
         */
        void onConnection(String type, boolean online, String SSID, String BSSID);
    }

    /**
     * Holds the last completed scan, and is null until the first discovery-finished broadcast. The
     * receiver replaces it with a whole new set and never adds to it.
     */
    Set<BluetoothDevice> devices;
    private Context context;
    /**
     * Updated only when discoverDevices finds devices non-null, so it keeps its old value,
     * starting at 0, until a scan has completed.
     */
    private int deviceCount = 0;
    private BluetoothManager bluetoothManager;
    private BluetoothListener listener;
    private final WifiManager wifiManager;
    private Set<BluetoothDevice> foundDevices = new HashSet<BluetoothDevice>();

    public Bluetooth(Context context, BluetoothListener listener) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.context = context;
        this.listener = listener;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @SuppressLint("NewApi")
    public final void unregister() {
        context.unregisterReceiver(this.receiver);
    }

    @SuppressLint("NewApi")
    public final void register() {
        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered under several filters, so the single unregisterReceiver
        // call in unregister() removes all of them.
        context.registerReceiver(receiver, foundFilter);
        IntentFilter discoveryFinishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, discoveryFinishedFilter);
        IntentFilter discoveryStartedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(receiver, discoveryStartedFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, intentFilter);

        IntentFilter aclDisconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, aclDisconnectedFilter);
        IntentFilter aclConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(receiver, aclConnectedFilter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception while handling a broadcast is caught and printed, so one bad intent
            // does not escape onReceive.
            try {
                final String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    foundDevices.add(device);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Swapping in a fresh set, rather than clearing the old one, publishes a
                    // complete scan. It also keeps later ACTION_FOUND additions out of the
                    // published set.
                    devices = foundDevices;
                    foundDevices = new HashSet<BluetoothDevice>();
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int wifiStatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo)parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        final boolean connected = state == NetworkInfo.State.CONNECTED;
                        final int online = connected ? 0x001 : 0x000;
                        // Example: the first CONNECTED broadcast gives online=1 against the
                        // initial sentinel, so it reports. A repeated CONNECTED finds 1==1 and
                        // stays silent. A following DISCONNECTED gives 0!=1 and reports again.
                        if (lastWifiState == 0xFFFFFFFF || lastWifiState != online) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            String SSID = "";
                            String BSSID = "";
                            if (null != wifiInfo) {
                                SSID = wifiInfo.getSSID();
                                BSSID = wifiInfo.getBSSID();
                            }
                            listener.onConnection("wifi", connected, SSID, BSSID);
                        }
                        lastWifiState = online;
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceName = "";
                    String deviceAddr = "";
                    // The name is read only when the device and its address are present. Otherwise
                    // both values stay empty.
                    if (null != device && null != device.getAddress()) {
                        deviceName = device.getName();
                        deviceAddr = device.getAddress();
                    }
                    listener.onConnection("bluetooth", true, deviceName, deviceAddr);
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceName = "";
                    String deviceAddr = "";
                    if (null != device && null != device.getAddress()) {
                        deviceName = device.getName();
                        deviceAddr = device.getAddress();
                    }
                    listener.onConnection("bluetooth", false, deviceName, deviceAddr);
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The initial value means no Wi-Fi state has been seen yet, so the first network-state
     * broadcast always reaches the listener.
     */
    private int lastWifiState = 0xFFFFFFFF;

    public final int getDeviceCount() {
        return deviceCount;
    }

    public final String getDiscoveryResult() {
        String result = "";
        try {
            // Any failure during discovery or formatting leaves the result as an empty string
            // instead of propagating.
            result += discoverDevices();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    @TargetApi(18)
    private String discoverDevices() {
        BluetoothAdapter adapter;
        if (Build.VERSION.SDK_INT < 18) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            adapter = bluetoothManager.getAdapter();
        }

        // startDiscovery is asynchronous, and its findings arrive later through the receiver. The
        // loop below therefore reads the previous completed scan, not this one.
        adapter.startDiscovery();
        Set<BluetoothDevice> devices = this.devices;
        final StringBuilder sb = new StringBuilder();
        if (null != devices) {
            deviceCount = devices.size();
            if (devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    // Each device becomes one entry ended by a semicolon, e.g. two devices give
                    // "name=A&address=X&type=C1&state=S1;name=B&address=Y&type=C2&state=S2;". No
                    // devices or a null set gives "".
                    sb.append("name=" + device.getName() + "&address=" + device.getAddress() + "&type=" + device.getBluetoothClass().getDeviceClass() + "&state=" + device.getBondState());
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }

}
