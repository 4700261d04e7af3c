package com.qihoo.activityrecog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps DeviceScanner's picture of nearby Bluetooth devices: what a discovery found (phones nearby
 * suggest a bus, a car kit seen again and again suggests the own car), and which devices are
 * connected now (a car kit means driving).
 */
final class DeviceStateReceiver extends BroadcastReceiver {
    private final DeviceScanner scanner;

    DeviceStateReceiver(DeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            long now = System.currentTimeMillis();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    scanner.scannedDevices.add(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                scanner.scannedDevices.clear();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                int phones = 0;
                int cars = 0;
                for (Object item : scanner.scannedDevices) {
                    BluetoothDevice device = (BluetoothDevice) item;
                    if (DeviceScanner.isPhoneDevice(scanner, device)) {
                        phones++;
                    }
                    if (DeviceScanner.matchesCarDevice(scanner, device)) {
                        cars++;
                        List times = (List) scanner.scanHistory.get(device);
                        if (times == null) {
                            times = new ArrayList();
                            scanner.scanHistory.put(device, times);
                        }
                        times.add(now);
                    }
                }
                scanner.seenDevices.addAll(scanner.scannedDevices);
                scanner.lastCount = scanner.scannedDevices.size();
                scanner.btEventCount = cars;
                // phones around count as connection events: many of them mean a bus
                scanner.connectEventCount = phones;
                scanner.lastStateTime = now;
                if (!scanner.carConnected && DeviceScanner.hasFrequentDevice(scanner, scanner.scanHistory)) {
                    scanner.lastConnectTime = now;
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                scanner.pendingDevices.add(device);
                scanner.btConnected = true;
                scanner.lastStateTime = now;
                if (DeviceScanner.matchesCarDevice(scanner, device)) {
                    scanner.carName = device.getName();
                    scanner.carDeviceClass = device.getBluetoothClass().getDeviceClass();
                    if (!scanner.carConnected && scanner.listener != null) {
                        scanner.listener.onCarConnected();
                    }
                }
                scanner.carConnected = DeviceScanner.containsCarDevice(scanner, scanner.pendingDevices);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                scanner.pendingDevices.remove(device);
                scanner.btConnected = !scanner.pendingDevices.isEmpty();
                scanner.lastStateTime = now;
                if (DeviceScanner.matchesCarDevice(scanner, device)) {
                    scanner.lastConnectTime = now;
                    scanner.carConnected = DeviceScanner.containsCarDevice(scanner, scanner.pendingDevices);
                    if (!scanner.carConnected && scanner.listener != null) {
                        scanner.listener.onCarDisconnected();
                    }
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                scanner.lastState = state;
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    scanner.pendingDevices.clear();
                    scanner.carConnected = false;
                    scanner.btConnected = false;
                    scanner.btAudioActive = false;
                    DeviceScanner.resetBtEventCount(scanner, 0);
                    DeviceScanner.resetConnectEventCount(scanner, 0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
