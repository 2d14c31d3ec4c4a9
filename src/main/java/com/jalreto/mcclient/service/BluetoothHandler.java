/*
 * Tracks whether an audio Bluetooth device is connected and switches SCO audio routing to match.
 * onReceive handles ACL connect and disconnect broadcasts and updates the static
 * bluetoothAudioConnected flag for audio-class devices only. setBluetoothSco reads that flag
 * together with the adapter state. It calls the AudioManager SCO methods through reflection and
 * records the result in bluetoothScoOn. connectToDevice checks whether a device accepts an RFCOMM
 * connection, trying a reflective fallback channel if the normal lookup fails. initAdapter hands
 * the default adapter to a BluetoothAudioCheck thread.
 */
package com.jalreto.mcclient.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.jalreto.util.StringUtils;

import java.io.IOException;
import java.util.UUID;

public class BluetoothHandler extends BroadcastReceiver
{
	private static final String TAG = "BluetoothHandler";
	// Bluetooth SCO handling is only used above API level 7
	private static final boolean bluetoothFeatureEnabled = Build.VERSION.SDK_INT>7;
	/**
	 * A static flag, set and cleared by onReceive, that setBluetoothSco requires before it will
	 * start SCO.
	 */
	public static boolean bluetoothAudioConnected = false;
	/**
	 * Records whether the last SCO change in setBluetoothSco was a start (true) or a stop (false).
	 */
	public static boolean bluetoothScoOn = false;

	/**
	 * switch ON or OFF the Bluetooth Sco audio routing
	 * 
	 * @param needBluetoothSco
	 */
	public static void setBluetoothSco(boolean needBluetoothSco, AudioManager audioManager)
	{
		// isEnabled stays false when the adapter lookup throws; for example, a device without
		// Bluetooth has a null default adapter. SCO is then left untouched.
		boolean isEnabled = false;
		try
		{
			isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
		}
		catch (Exception e)
		{
			StringUtils.logException(TAG, e);
		}
		FileLogger.logError(TAG, "is bluetooth on? " + needBluetoothSco + "; isBluetoothFeatureEnabled: " + bluetoothFeatureEnabled + "; isEnabled: " + isEnabled + "; isBluetoothAudioConnected: " + bluetoothAudioConnected);

		// prepare to use the bluetooth sco method to set/reset audio routing
		if (bluetoothFeatureEnabled && isEnabled)
		{
			try
			{
				// The SCO methods are found by reflection. If one is missing, the exception is
				// caught below and neither the routing nor bluetoothScoOn changes.
				if ((Boolean) AudioManager.class.getMethod("isBluetoothScoAvailableOffCall").invoke(audioManager))
				{
					// SCO is started only when it is requested and an audio device is connected.
					// For example, a request with no headset connected takes the stop branch.
					if (needBluetoothSco && bluetoothAudioConnected)
					{
						// set bluetoothScoOn
						audioManager.setBluetoothScoOn(true);
						AudioManager.class.getMethod("startBluetoothSco").invoke(audioManager);
						bluetoothScoOn = true;
						FileLogger.logDebug(TAG, "startBluetoothSco");
					}
					else
					{
						// reset bluetoothScoOn
						audioManager.setBluetoothScoOn(false);
						AudioManager.class.getMethod("stopBluetoothSco").invoke(audioManager);
						bluetoothScoOn = false;
						FileLogger.logDebug(TAG, "stopBluetoothSco");
					}
				}
			}
			catch (Exception e)
			{
				StringUtils.logException(TAG, e);
			}
		}
	}

	public static boolean isBluetoothFeatureEnabled()
	{
		return bluetoothFeatureEnabled;
	}

	/**************************************
	 * connects the given Bluetooth socket
	 **************************************/
	private static boolean connectSocket(BluetoothSocket mmSocket)
	{
		// A null socket counts as a failed connection, and no attempt is made.
		if (mmSocket != null)
		{
			try
			{
				FileLogger.logDebug(TAG, "start to connect");
				mmSocket.connect();
				return true;
			}
			catch (Exception e)
			{
				FileLogger.logDebug(TAG, "exception");
				FileLogger.logException(e);
				// Unable to connect; close the socket and get out
				try
				{
					// A socket that failed to connect is closed here, so callers only handle
					// sockets that connected.
					mmSocket.close();
				}
				catch (IOException e2)
				{
				}
			}
		}
		return false;
	}

	/******************************************
	 * initialize the BluetoothAdapter and start the audio device check
	 ******************************************/
	private void initAdapter()
	{
		BluetoothAdapter mBluetoothAdapter = null;
		try
		{
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		catch (RuntimeException re)
		{
			// no adapter available
		}
		if (mBluetoothAdapter != null)
		{
			// The check thread gets this receiver and the adapter; without an adapter, no thread
			// starts.
			new Thread(new BluetoothAudioCheck(this, mBluetoothAdapter)).start();
		}
	}

	/**
	 * 
	 * @param device
	 * @return true if the device offers audio services or is an audio/video device
	 */
	static boolean isBluetoothAudioDevice(BluetoothDevice device)
	{
		// A device that reports no Bluetooth class is never treated as an audio device.
		BluetoothClass bc = device.getBluetoothClass();
		if (bc != null)
		{
			int deviceClass = bc.getDeviceClass();
			FileLogger.logError(TAG, "deviceClass: " + deviceClass + "; bluetoothClass.hasService(Service.RENDER): " + bc.hasService(0x200000));
			// Either one of two service bits or one of four audio/video device classes marks the
			// device as audio.
			if (bc.hasService(0x40000) || bc.hasService(0x200000) || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param device
	 * @return true if a socket connection was established
	 */
	static boolean connectToDevice(BluetoothDevice device)
	{
		// connected remains true only if the first socket connects; otherwise the fallback result
		// replaces it.
		boolean connected = true;
		BluetoothSocket socket = null;
		try {
			// The first attempt uses a service-record lookup with a fixed UUID. An IOException
			// leaves socket null, which connectSocket treats as a failure.
			socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		} catch (IOException e) {
			FileLogger.logException(e);
		}
		if (!connectSocket(socket)) {
			BluetoothSocket tmp;
			try {
				// The fallback calls createRfcommSocket(int) on channel 1 through reflection; any
				// failure gives null, and so false from connectSocket.
				tmp = (BluetoothSocket)device.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(device, 1);
			} catch (Exception e) {
				FileLogger.logException(e);
				tmp = null;
			}
			connected = connectSocket(tmp);
			socket = tmp;
		}
		// A connected socket is closed at once, so the result only reports whether the device
		// accepted a connection.
		if (connected) {
			try {
				socket.close();
			} catch (IOException e) {
				FileLogger.logException(e);
			}
		}
		return connected;
	}


	@Override
	public void onReceive(Context arg0, Intent arg1)
	{
		String state = arg1.getAction();
		FileLogger.logDebug(TAG, "Bluetooth SCO state changed: " + state);
		BluetoothDevice device = (BluetoothDevice) arg1.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		// An ACL event from a non-audio device, or any other action, leaves
		// bluetoothAudioConnected unchanged.
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(state))
		{
			if (isBluetoothAudioDevice(device))
			{
				bluetoothAudioConnected = true;
				FileLogger.logDebug(TAG, "Bluetooth audio device connected");
			}
		}
		else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(state))
		{
			if (isBluetoothAudioDevice(device))
			{
				bluetoothAudioConnected = false;
				FileLogger.logDebug(TAG, "Bluetooth audio device disconnected");
			}
		}
	}

}
