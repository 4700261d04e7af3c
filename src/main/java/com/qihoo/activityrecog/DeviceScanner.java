/*
 * Tracks Bluetooth and Wi-Fi state for car detection. One receiver is registered for discovery,
 * ACL connect and disconnect, adapter state and Wi-Fi broadcasts, and a profile proxy is requested
 * when the headset profile is already connected. Counters, flags and timestamps are
 * package-visible fields shared with those callbacks; the getters read them through 30, 60 or 90
 * second windows after lastStateTime. Bonded devices of the car audio or hands-free class count as
 * car devices, and discovery is started and stopped on demand with the discovering flag kept in
 * step.
 */
package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceScanner {
    private Context context;
    private boolean discovering = false;

    CarBluetoothListener listener;

    /**
     * An empty or null carName makes toJson return null.
     */
    String carName = "";
    int carDeviceClass = 0;

    Set scannedDevices = new HashSet();
    Set seenDevices = new HashSet();
    Set pendingDevices = new HashSet();

    HashMap scanHistory = new HashMap();
    int lastCount = 0;
    int btEventCount = 0;
    int connectEventCount = 0;
    boolean btConnected = false;
    boolean btAudioActive = false;
    boolean carConnected = false;
    long lastConnectTime = 0L;
    long lastStateTime = 0L;
    int lastState = -1;

    WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;

    private final BroadcastReceiver receiver = new DeviceStateReceiver(this);

    private BluetoothProfile.ServiceListener profileListener = new ProfileListener(this);

    /**
     * Its car connect and disconnect handlers only write a log line, and only when the
     * recognizer's debug flag is set.
     */
    public static class CarBluetoothListener {
        final ActivityRecognizer recognizer;
        CarBluetoothListener(ActivityRecognizer tracker) {
            this.recognizer = tracker;
        }
        public void onCarConnected() {
            if (recognizer.debug) {
                recognizer.log("Car bluetooth connected.");
            }
        }

        public void onCarDisconnected() {
            if (recognizer.debug) {
                recognizer.log("Car bluetooth disconnected.");
            }
        }
    }

    /**
     * A failure getting either service is printed and leaves the field null; start(), the
     * discovery methods and isBluetoothOn check the adapter for null, and getBondedCarDevices
     * catches the resulting error.
     */
    DeviceScanner(Context context) {
        this.context = context;
        try {
            this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 1032 and 1056 equal BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO and AUDIO_VIDEO_HANDSFREE; a
     * device with no class never matches.
     */
    private static boolean isCarDevice(BluetoothDevice device) {
        if(device != null && device.getBluetoothClass() != null) {
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            return deviceClass == 1032 || deviceClass == 1056;
        } else {
            return false;
        }
    }

    static boolean matchesCarDevice(DeviceScanner scanner, BluetoothDevice device) {
        return isCarDevice(device);
    }

    // True when some device was seen at least five times within the last 360 s
    static boolean hasFrequentDevice(DeviceScanner scanner, HashMap history) {
        // Lists with fewer than five entries are skipped before counting; e.g. timestamps 400,
        // 300, 200, 100 and 10 s old give four recent ones, so that device does not count.
        boolean found = false;
        long now = System.currentTimeMillis();
        for (Object item : history.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            List timestamps = (List) entry.getValue();
            if (timestamps.size() < 5) {
                continue;
            }
            int recentCount = 0;
            for (Object timestamp : timestamps) {
                if (now <= (Long) timestamp + 360000L) {
                    recentCount++;
                }
            }
            if (recentCount >= 5) {
                found = true;
                entry.getKey();
                break;
            }
        }
        return found;
    }

    /**
     * Zeroes btEventCount and returns 0 whatever value is passed; resetConnectEventCount does the
     * same for connectEventCount.
     */
    static int resetBtEventCount(DeviceScanner scanner, int value) {
        scanner.btEventCount = 0;
        return 0;
    }

    /**
     * 512 is the phone major class, BluetoothClass.Device.Major.PHONE.
     */
    static boolean isPhoneDevice(DeviceScanner scanner, BluetoothDevice device) {
        return device != null && device.getBluetoothClass() != null
                && device.getBluetoothClass().getMajorDeviceClass() == 512;
    }

    static boolean containsCarDevice(DeviceScanner scanner, Set devices) {
        for (Object device : devices) {
            if (isCarDevice((BluetoothDevice) device)) {
                return true;
            }
        }
        return false;
    }

    static int resetConnectEventCount(DeviceScanner scanner, int value) {
        scanner.connectEventCount = 0;
        return 0;
    }

    /**
     * Returns a new set each call; a null adapter or any adapter error is printed and yields an
     * empty or partly filled set, so callers never see an exception.
     */
    final Set getBondedCarDevices() {
        HashSet carDevices = new HashSet();
        try {
            Set bondedDevices = this.bluetoothAdapter.getBondedDevices();
            if(bondedDevices.size() > 0) {
                Iterator iterator = bondedDevices.iterator();

                while(iterator.hasNext()) {
                    BluetoothDevice device = (BluetoothDevice)iterator.next();
                    if(isCarDevice(device)) {
                        carDevices.add(device);
                        Log.d("QNetworkStatus", "Bluetooth: " + device.getName() + ", " + device.getAddress() + ", " + device.getBluetoothClass().getDeviceClass());
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return carDevices;
    }

    /**
     * Must follow start(), since unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered; one call removes every filter start() added.
     */
    public final void stop() {
        this.context.unregisterReceiver(this.receiver);
    }

    public final void setListener(CarBluetoothListener listener) {
        this.listener = listener;
    }

    public final void start() {
        // The same receiver is registered once per filter, so each of these broadcasts reaches it.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.context.registerReceiver(this.receiver, filter);
        IntentFilter discoveryFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.context.registerReceiver(this.receiver, discoveryFinished);
        IntentFilter discoveryStarted = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        this.context.registerReceiver(this.receiver, discoveryStarted);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.context.registerReceiver(this.receiver, wifiFilter);
        this.context.registerReceiver(this.receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        this.context.registerReceiver(this.receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        this.context.registerReceiver(this.receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // With no adapter the state counts as disconnected, so getProfileProxy is only reached
        // with a non-null adapter; its result goes to profileListener.
        int profileState = this.bluetoothAdapter != null ? this.bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) : BluetoothProfile.STATE_DISCONNECTED;
        if(profileState == BluetoothProfile.STATE_CONNECTED) {
            this.bluetoothAdapter.getProfileProxy(this.context, this.profileListener, profileState);
        }
    }

    public final void startBtDiscovery() {
        try {
            if(this.bluetoothAdapter != null) {
                this.bluetoothAdapter.startDiscovery();
                // discovering is set once startDiscovery returns, and isDiscovering and
                // stopBtDiscovery go by this flag rather than by the adapter's own state.
                this.discovering = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final boolean isDiscovering() {
        return this.discovering;
    }

    public final void stopBtDiscovery() {
        // Does nothing unless this object started discovery, so discovery begun elsewhere is left
        // running.
        if(this.bluetoothAdapter != null && this.discovering) {
            this.bluetoothAdapter.cancelDiscovery();
            this.discovering = false;
        }

    }

    public final boolean isBluetoothOn() {
        boolean isOn = false;

        try {
            // Only STATE_ON counts; the turning-on and turning-off states read as off.
            if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                isOn = true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isOn;
    }

    public final int getBtEventCount() {
        long now = System.currentTimeMillis();
        // connectEventCount is reported only within 60 s of lastStateTime; e.g. lastStateTime 61 s
        // ago gives 0 whatever the count.
        return now - this.lastStateTime > 60000L?0:this.connectEventCount;
    }

    public final boolean isBtAudioActive() {
        long now = System.currentTimeMillis();
        // Same rule as getBtEventCount with a 30 s window.
        return now - this.lastStateTime > 30000L?false:this.btAudioActive;
    }

    public final boolean isCarConnected() {
        return this.carConnected;
    }

    public final boolean isCarDisconnectedRecently() {
        // True for 30 s after lastConnectTime while carConnected is false.
        return !this.carConnected && System.currentTimeMillis() - this.lastConnectTime < 30000L;
    }

    public final JSONObject toJson() {
        if(this.carName != null && !this.carName.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                json.put("class", this.carDeviceClass);
                json.put("name", this.carName);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final boolean hasCarDevices() {
        return this.getBondedCarDevices().size() > 0;
    }

    public final String getCarDeviceNames() {
        Set devices = this.getBondedCarDevices();
        String names;
        if(devices.isEmpty()) {
            names = "";
        } else {
            int count = 0;
            names = "";

            BluetoothDevice device;
            // The update step appends each name after the body has added the separator, so devices
            // A and B yield "A|B"; the set's iteration order decides the order.
            for(Iterator iterator = devices.iterator(); iterator.hasNext(); names = names + device.getName()) {
                device = (BluetoothDevice)iterator.next();
                ++count;
                if(count != 1) {
                    names = names + "|";
                }
            }
        }

        return names;
    }

    public final boolean isBtConnectedRecently() {
        long now = System.currentTimeMillis();
        // Same rule with a 90 s window.
        return now - this.lastStateTime > 90000L?false:this.btConnected;
    }
}
