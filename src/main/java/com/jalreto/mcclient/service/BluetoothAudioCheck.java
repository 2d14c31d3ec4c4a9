/*
 * Runs a one-pass check, used as a Runnable, for a connected Bluetooth audio device when the
 * adapter is enabled. It walks the bonded devices and picks those that BluetoothHandler classifies
 * as audio. For each one it cancels any running discovery, then tries
 * BluetoothHandler.connectToDevice. The first success sets
 * BluetoothHandler.bluetoothAudioConnected and ends the scan.
 */
package com.jalreto.mcclient.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class BluetoothAudioCheck implements Runnable {
	final BluetoothHandler handler;
	final BluetoothAdapter adapter;
	
	BluetoothAudioCheck(BluetoothHandler handler, BluetoothAdapter adapter) {
		this.handler = handler;
		this.adapter = adapter;
	}
	
	@Override
    public final void run() {
		if (adapter.isEnabled()) {
	        for (BluetoothDevice device : adapter.getBondedDevices()) {
	            if (BluetoothHandler.isBluetoothAudioDevice(device)) {
	                if (adapter.isDiscovering()) {
	                	adapter.cancelDiscovery();
	                }
	                if (BluetoothHandler.connectToDevice(device)) {
	                    FileLogger.logDebug("BluetoothHandler", "Connected bluetooth audio device available");
	                    BluetoothHandler.bluetoothAudioConnected = true;
	                    // Returning here leaves later bonded devices untried; if no device
	                    // connects, the flag is not touched.
	                    return;
	                }
	                FileLogger.logDebug("BluetoothHandler", "Bonded bluetooth audio device found, but not connected");
	            }
	        }
        }
    }
}
