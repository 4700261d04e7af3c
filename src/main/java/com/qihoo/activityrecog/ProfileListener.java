package com.qihoo.activityrecog;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.List;

/**
 * Reads the devices of a connected headset profile: a car kit among them marks the car as
 * connected, any of them marks Bluetooth audio as active.
 */
final class ProfileListener implements BluetoothProfile.ServiceListener {
    private final DeviceScanner scanner;

    ProfileListener(DeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        try {
            List<BluetoothDevice> devices = proxy.getConnectedDevices();
            long now = System.currentTimeMillis();
            for (BluetoothDevice device : devices) {
                scanner.pendingDevices.add(device);
                scanner.btConnected = true;
                scanner.btAudioActive = true;
                scanner.lastStateTime = now;
                if (DeviceScanner.matchesCarDevice(scanner, device)) {
                    scanner.carConnected = true;
                    scanner.carName = device.getName();
                    scanner.carDeviceClass = device.getBluetoothClass().getDeviceClass();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        scanner.btAudioActive = false;
    }
}
