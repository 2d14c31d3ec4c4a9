/*
 * Android service that owns a NetworkManagerReceiver and publishes its findings inside the app.
 * onCreate builds the receiver, registers it for Wi-Fi, connectivity, screen-on and this service's
 * own request action, and then broadcasts that request to get the current state. Each
 * NetworkStateListener callback becomes an app-internal broadcast with named extras.
 * NetworkEventReceiver reads those extra keys, so the names must match on both sides.
 */
package com.jalreto.RadioManager.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.jalreto.mcclient.service.FileLogger;

public class NetworkManagerService extends Service implements NetworkStateListener {

    public static final String ACTION_REQUEST_NETWORK_STATE = "com.jalreto.mcclient.service.REQUEST_NETWORK_STATE";	// Input
    public static final String ACTION_NETWORK_TYPE_CHANGED = "com.jalreto.mcclient.service.NETWORK_TYPE_CHANGED";		// Output
    public static final String ACTION_STATE_RESULT_AVAILABLE = "com.jalreto.mcclient.service.STATE_RESULT_AVAILABLE";	// Output
    public static final String ACTION_REQUEST_NETWORK_STATUS = "com.jalreto.mcclient.service.REQUEST_NETWORK_STATUS";	// Output
    public static final String ACTION_CONNECTIVITY_LOST= "com.jalreto.mcclient.service.CONNECTIVITY_LOST";			// Output
    public static final String ACTION_WIFI_NETWORK_CHANGED= "com.jalreto.mcclient.service.WIFI_NETWORK_CHANGED";		// Output
    public static final String ACTION_ROAMING_STATE_CHANGED = "com.jalreto.mcclient.service.ROAMING_STATE_CHANGED";	// Output
	
    /**
     * Written by NetworkEventReceiver with its latest log line; nothing in this class writes it.
     */
    public static String statusText;
    
    /**
     * Also the value that state resets use for "no type", so -1 means no network wherever type is
     * stored.
     */
    public static final int NO_NETWORK = -1;
    
	private NetworkManagerReceiver receiver = null;

	/**
	 * Limits delivery to this app's own components; every outgoing broadcast goes through here.
	 */
	private void sendAppBroadcast(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	@Override
	public final void onConnectivityLost(int typeOfLastDisconnectedNetwork) {

		Intent broadcastIntent = new Intent(ACTION_CONNECTIVITY_LOST);
		broadcastIntent.putExtra("typeOfLastDisconnectedNetwork", typeOfLastDisconnectedNetwork);
        sendAppBroadcast(broadcastIntent);
	}

	@Override
	public final void onNetworkTypeChanged(int newType, int newSubtype) {
		Intent broadcastIntent = new Intent(ACTION_NETWORK_TYPE_CHANGED);
		broadcastIntent.putExtra("networkType", newType);
		broadcastIntent.putExtra("networkSubtype", newSubtype);
        sendAppBroadcast(broadcastIntent);
	}

	@Override
	public final void onStateResultAvailable(int newRssi, String newSsid, int newType, int newSubtype) {

		Intent broadcastIntent = new Intent(ACTION_STATE_RESULT_AVAILABLE);
		broadcastIntent.putExtra("newSsid", newSsid);
		broadcastIntent.putExtra("newRssi", newRssi);
		broadcastIntent.putExtra("networkType", newType);
		broadcastIntent.putExtra("networkSubtype", newSubtype);
        sendAppBroadcast(broadcastIntent);
	}

	@Override
	public final void onWifiNetworkChanged(String newSsid) {
		Intent broadcastIntent = new Intent(ACTION_WIFI_NETWORK_CHANGED);
		broadcastIntent.putExtra("newSsid", newSsid);
        sendAppBroadcast(broadcastIntent);
	}
	
	@Override
	public final void onRoamingStateChanged(boolean newState) {
		Intent broadcastIntent = new Intent(ACTION_ROAMING_STATE_CHANGED);
		broadcastIntent.putExtra("newRoamingState", newState);
        sendAppBroadcast(broadcastIntent);
	}

	@Override
	public  final void onRequestNetworkStatus(int newRssi, String newSsid, int newType, int newSubtype) {
		Intent broadcastIntent = new Intent(ACTION_REQUEST_NETWORK_STATUS);
		broadcastIntent.putExtra("newSsid", newSsid);
		broadcastIntent.putExtra("newRssi", newRssi);
		broadcastIntent.putExtra("networkType", newType);
		broadcastIntent.putExtra("networkSubtype", newSubtype);
        sendAppBroadcast(broadcastIntent);
	}

	
	@Override
    public IBinder onBind(Intent b) {
    	// Binding is not supported; the service is meant to be started.
    	return null;
    }

    @Override
    public void onCreate () {
    	
    	super.onCreate();

	   	// The receiver constructor already calls back into this service (roaming, and possibly
	   	// connectivity lost), so those broadcasts go out before the receiver is registered.
	   	receiver = new NetworkManagerReceiver (this,
	   			(WifiManager)getSystemService(WIFI_SERVICE),
	   			(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE));
	   	
	 	IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	 	filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
	 	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	 	filter.addAction(ACTION_REQUEST_NETWORK_STATE);
	 	filter.addAction(Intent.ACTION_SCREEN_ON);
	 	
	 	// Registration must come before the request below, or the receiver would miss it. The
	 	// request carries this package and the filter includes its action, so it reaches the
	 	// receiver even though it is not exported.
	 	getApplicationContext().registerReceiver (receiver, filter, RECEIVER_NOT_EXPORTED);

	 	FileLogger.logError("Network", "sendBroadcast(requestNetworkState)");
		sendAppBroadcast(new Intent(ACTION_REQUEST_NETWORK_STATE));	// Request current network state
    }
    
    @Override
    public void onDestroy () {
    	
    	super.onDestroy();

        if (receiver != null) {
        	// Unregistered on the same application context used to register it; clearing the field
        	// stops a second onDestroy from unregistering again.
        	getApplicationContext().unregisterReceiver(receiver);
        	receiver = null;
        }

        stopSelf();
    }

}
