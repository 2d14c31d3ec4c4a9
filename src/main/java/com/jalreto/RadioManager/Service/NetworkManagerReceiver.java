/*
 * Tracks the device's connection type, subtype, Wi-Fi SSID, RSSI and mobile roaming from system
 * broadcasts, and reports changes to a NetworkStateListener. The constructor seeds this state from
 * WifiManager and ConnectivityManager, copies type and subtype into NetworkState, and reports the
 * initial roaming value. onReceive handles scan results and state requests by reporting RSSI and
 * SSID. It handles connectivity changes and screen-on by recomputing the stored type and emitting
 * type-changed or connectivity-lost callbacks, and handles network-id changes by reporting the
 * SSID. The listener is called synchronously, so each callback runs before onReceive returns. The
 * SSID pair is static and so shared by every instance.
 */
package com.jalreto.RadioManager.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalreto.util.StringUtils;
import com.jalreto.mcclient.sip.NetworkState;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.FileLogger;

public class NetworkManagerReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkManagerReceiver";
    /**
     * When null, onReceive returns at once without touching any state.
     */
    private  NetworkStateListener listener = null;
    private  WifiManager wifiManager = null;
    private  ConnectivityManager connectivityManager = null;
    /**
     * Static, so the values survive when a new receiver is built. They hold "NONE" only until the
     * constructor reads the SSID.
     */
    private  static String lastSsid = "NONE";
    private  static String currentSsid = "NONE";
    private int rssi = 0;
    /**
     * NO_NETWORK (-1) until a connection is seen. A subtype of -1 means none recorded, and Wi-Fi
     * always stores subtype 0.
     */
    private int networkType = NetworkManagerService.NO_NETWORK;
    private int networkSubtype = -1;
    private boolean roaming = false;

    public NetworkManagerReceiver(NetworkStateListener listener,
			WifiManager wifiManager,
			ConnectivityManager connectivityManager) {
		this.listener = listener;
		this.wifiManager = wifiManager;
		this.connectivityManager = connectivityManager;
		// Wi-Fi info is read even when Wi-Fi is not the active network, so the starting RSSI and
		// SSID may not describe any live connection.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		rssi = wifiInfo.getRssi();
		currentSsid = wifiInfo.getSSID();

    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		
		// Without an active network, networkType still holds NO_NETWORK, so the listener is told
		// that -1 was lost.
		if (networkInfo != null) {
			networkType = networkInfo.getType();
			networkSubtype = networkInfo.getSubtype();
			
		} else {
			// Notify listener because there is no connection yet
			listener.onConnectivityLost(networkType);
		}
		NetworkState.setNetworkType(networkType);
		NetworkState.setNetworkSubtype(networkSubtype);
		// A device without a mobile network has no mobile NetworkInfo; it is then not roaming.
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		roaming = mobileInfo != null && mobileInfo.isRoaming();
		NetworkState.setRoaming(roaming);
		// Roaming is reported here even when false; later in onReceive it is reported only when
		// the value changes.
		listener.onRoamingStateChanged(roaming);
	}

    /**
     * Moves the current SSID to lastSsid, rereads it, and reports only a non-empty SSID that
     * differs ignoring case. Example: "home" to "HOME" reports nothing; "home" to "office" sends
     * onWifiNetworkChanged, then onNetworkTypeChanged with the stored type and subtype. Since each
     * call shifts the pair, a second call right after sees no change.
     */
    private void checkSsidChange() {
    	lastSsid = currentSsid;
		currentSsid = wifiManager.getConnectionInfo().getSSID();

    	FileLogger.logInfo(TAG, "ssidCheck(): " +
    			"lastAccessPointSSID: " + lastSsid + 
    			"; currentAccessPointSSID: " + currentSsid);
		
    	if (!StringUtils.isEmpty(currentSsid) && !currentSsid.equalsIgnoreCase(lastSsid)) {
			listener.onWifiNetworkChanged(currentSsid);
			listener.onNetworkTypeChanged(networkType, networkSubtype);
    	}

    }
    
    @Override
    public void onReceive (Context context, Intent intent) {
    	
    	if (listener == null) return;

    	FileLogger.logInfo(TAG, ":::::::received intent ::::::: " + 
							intent.getAction());	

		// Scan results are reported only while the stored type is Wi-Fi. A state request reports
		// fresh Wi-Fi data when Wi-Fi is enabled; otherwise it reports cached values only if the
		// stored type is not Wi-Fi.
		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) || 
				intent.getAction().equals(NetworkManagerService.ACTION_REQUEST_NETWORK_STATE)) {
			
		    if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			    if (networkType == ConnectivityManager.TYPE_WIFI) {
				    if (wifiManager != null) {

					    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						rssi = wifiInfo.getRssi();

						checkSsidChange();
			    	}
					// When wifiManager is null, this reports the RSSI and SSID held from earlier
					// reads.
					listener.onStateResultAvailable(rssi, currentSsid, networkType, networkSubtype);
			    }
		    } else if (intent.getAction().equals(NetworkManagerService.ACTION_REQUEST_NETWORK_STATE)) {
				if ((wifiManager != null) && (wifiManager.isWifiEnabled())) {
				    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					rssi = wifiInfo.getRssi();
					checkSsidChange();
					listener.onRequestNetworkStatus(rssi, currentSsid, networkType, networkSubtype);
				} else {
					if (networkType != ConnectivityManager.TYPE_WIFI) {
						listener.onRequestNetworkStatus(rssi, currentSsid, networkType, networkSubtype);
					}
				}
		    }
		    
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		    
	   		NetworkInfo receivedNetworkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

	   		// When the system reports no connectivity at all, the NetworkInfo extra is not
	   		// consulted; state is cleared and NO_NETWORK is reported.
	   		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {

				networkType = NetworkManagerService.NO_NETWORK;
				networkSubtype = -1;
				
	   			FileLogger.logInfo(TAG, "System reports that no connection at all is available => notify listener.");
	   			listener.onConnectivityLost(NetworkManagerService.NO_NETWORK);
				
	   		} else {
	   			
	   			// Roaming is checked only on mobile events, and only a change is reported.
	   			if (receivedNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		   			if (receivedNetworkInfo.isRoaming() != roaming) {
						roaming = receivedNetworkInfo.isRoaming();
						listener.onRoamingStateChanged(roaming);
		   			}
	   			}
	   			
	   			// Snapshots taken before the branches below overwrite the fields; they decide
	   			// whether a type-changed callback is due.
	   			int lastNetworkType = networkType;
	   			int lastNetworkSubtype = networkSubtype;
	   			
		   		NetworkInfo.State newNetworkState = receivedNetworkInfo.getState();
	
				FileLogger.logInfo(TAG, "Intent " + ConnectivityManager.CONNECTIVITY_ACTION + ": " +
						"NetworkInfo.getTypeName() = " + receivedNetworkInfo.getTypeName() + ", " +
						"NetworkInfo.getSubtypeName() = " + receivedNetworkInfo.getSubtypeName() + ", " +
						"NetworkInfo.getState() = " + receivedNetworkInfo.getState());
				
		   		if (newNetworkState.equals(NetworkInfo.State.CONNECTED)) {
	
			   		if (receivedNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		
		   				networkType = ConnectivityManager.TYPE_MOBILE;
						networkSubtype = receivedNetworkInfo.getSubtype();
						
						// The stored type and subtype are updated even when nothing is emitted. A
						// callback goes out only if type or subtype changed and
						// ConnectivityManager confirms mobile is connected. Example: stored mobile
						// subtype 2 and an event with subtype 2 emits nothing, while subtype 13
						// emits.
						if (lastNetworkType != networkType) {
    						
							if( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
								listener.onNetworkTypeChanged(networkType, networkSubtype);	    				
							}
							
						} else {
							if (lastNetworkSubtype != networkSubtype) {
								if( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
									listener.onNetworkTypeChanged(networkType, networkSubtype);
								}
							}
						}
				   			
						
			   		} else  if (receivedNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			   			
				   		networkType = ConnectivityManager.TYPE_WIFI;
						networkSubtype = 0;
						
						// On a switch into Wi-Fi, the SSID pair is refreshed directly and only a
						// type change is sent. When Wi-Fi was already stored, checkSsidChange
						// decides whether to report a new SSID.
						if (lastNetworkType != networkType) {
				   		
							if( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
								// Type: Wifi 
								
								lastSsid = currentSsid;
								currentSsid = wifiManager.getConnectionInfo().getSSID();
								listener.onNetworkTypeChanged(networkType, networkSubtype);
							}
							
				   		}else{
	   						checkSsidChange();
						}
						
			   		}
			   		
			   		
			   		
		   		} else if (newNetworkState.equals(NetworkInfo.State.DISCONNECTED) || newNetworkState.equals(NetworkInfo.State.SUSPENDED)) {

	   				// Taken from the broadcast, so it names the network that went away, not the
	   				// currently active one.
	   				int lastDisconnectedNetworkType = receivedNetworkInfo.getType();

	   				// A network type is disconnected. One of the following cases is true:
	   				// 1. We were connected to another network of the same type.
	   				// 2. We were connected to another network of a different type.
	   				// 3. We are not connected to any networks anymore.
	   				
	   				// Let's ask connectivity manager
	   				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

	   				if ((activeNetworkInfo == null) || (!activeNetworkInfo.isConnectedOrConnecting())) {
	   					// Case 3: no network is left
		   				networkType = NetworkManagerService.NO_NETWORK;
		   				networkSubtype = -1;
		   				
		   	   			FileLogger.logInfo(TAG, "Notify listener that connection has been lost completely.");
		   	   			listener.onConnectivityLost(NetworkManagerService.NO_NETWORK);
	   				} else {
	   					// This should be case 1 or 2.
			   			// A network that is only connecting is not stored yet, so its CONNECTED broadcast is seen as a change.
			   			if (activeNetworkInfo.isConnected()) {
			   				networkType = activeNetworkInfo.getType();
			   				networkSubtype = activeNetworkInfo.getSubtype();
			   			} else {
			   				networkType = NetworkManagerService.NO_NETWORK;
			   				networkSubtype = -1;
			   			}
						
			   			FileLogger.logInfo(TAG, "Notify listener that connection of type " + lastDisconnectedNetworkType + " has been lost." );
			   			// Reports the type that was lost, not the type stored above.
			   			listener.onConnectivityLost(lastDisconnectedNetworkType);
	   				}
		   		}
		   		
	   		}
	   		
	   		
		} else if (intent.getAction().compareTo(WifiManager.NETWORK_IDS_CHANGED_ACTION) == 0) {
			
			if (wifiManager != null) {
				currentSsid = wifiManager.getConnectionInfo().getSSID(); 
				listener.onWifiNetworkChanged(currentSsid);
			}
		} else if (intent.getAction().compareTo(Intent.ACTION_SCREEN_ON) == 0) {
	   		
	   		// Screen-on recomputes state from the active network instead of a broadcast extra. It
	   		// mirrors the connectivity branch, and a null active network counts as fully lost.
	   		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

	   		if (networkInfo == null) {

	   			listener.onConnectivityLost(NetworkManagerService.NO_NETWORK);
				
	   		} else {

	   			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		   			if (networkInfo.isRoaming() != roaming) {
						roaming = networkInfo.isRoaming();
						listener.onRoamingStateChanged(roaming);
		   			}
	   			}

	   			int lastNetworkType = networkType;
	   			int lastNetworkSubtype = networkSubtype;
		   		NetworkInfo.State newNetworkState = networkInfo.getState();

	   			FileLogger.logInfo(TAG, "Intent " + Intent.ACTION_SCREEN_ON + ": " +
						"NetworkInfo.getTypeName() = " + networkInfo.getTypeName() + ", " +
						"NetworkInfo.getSubtypeName() = " + networkInfo.getSubtypeName() + ", " +
						"NetworkInfo.getState() = " + networkInfo.getState());
	   			
		   		if (newNetworkState.equals(NetworkInfo.State.CONNECTED)) {
	
			   		if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		
		   				networkType = ConnectivityManager.TYPE_MOBILE;
						networkSubtype = networkInfo.getSubtype();
						
						if (lastNetworkType != networkType) {
    						
							if( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
								listener.onNetworkTypeChanged(networkType, networkSubtype);	    				
							}
							
						} else {
							if (lastNetworkSubtype != networkSubtype) {
								if( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
									listener.onNetworkTypeChanged(networkType, networkSubtype);
								}
							}
						}
				   			
			   		} else  if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			   			
				   		networkType = ConnectivityManager.TYPE_WIFI;
						networkSubtype = 0;
				   		
				   		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						rssi = wifiInfo.getRssi();
						
						// The SSID is checked only when Wi-Fi was already stored, so a switch into
						// Wi-Fi here keeps the previous currentSsid. A state result with fresh
						// RSSI is sent either way, where the connectivity branch sends a type
						// change instead.
						if (lastNetworkType == networkType) {
	   						checkSsidChange();
						}
						listener.onStateResultAvailable(rssi, currentSsid, networkType, networkSubtype);
						
			   		}
			   		
			   		
		   		} else if (newNetworkState.equals(NetworkInfo.State.DISCONNECTED) || newNetworkState.equals(NetworkInfo.State.SUSPENDED)) {

	   				// Same three-case handling as the connectivity branch, reporting the type of
	   				// the network found disconnected.
	   				int lastDisconnectedNetworkType = networkInfo.getType();

	   				// A network type is disconnected. One of the following cases is true:
	   				// 1. We were connected to another network of the same type.
	   				// 2. We were connected to another network of a different type.
	   				// 3. We are not connected to any networks anymore.
	   				
	   				// Let's ask connectivity manager
	   				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

	   				if ((activeNetworkInfo == null) || (!activeNetworkInfo.isConnectedOrConnecting())) {
	   					// Case 3: no network is left
		   				networkType = NetworkManagerService.NO_NETWORK;
		   				networkSubtype = -1;
		   				
		   	   			FileLogger.logInfo(TAG, "Notify listener that connection has been lost completely.");
		   	   			listener.onConnectivityLost(NetworkManagerService.NO_NETWORK);
	   				} else {
	   					// This should be case 1 or 2.
			   			// A network that is only connecting is not stored yet, so its CONNECTED broadcast is seen as a change.
			   			if (activeNetworkInfo.isConnected()) {
			   				networkType = activeNetworkInfo.getType();
			   				networkSubtype = activeNetworkInfo.getSubtype();
			   			} else {
			   				networkType = NetworkManagerService.NO_NETWORK;
			   				networkSubtype = -1;
			   			}
						
			   			FileLogger.logInfo(TAG, "Notify listener that connection of type " + lastDisconnectedNetworkType + " has been lost." );
			   			listener.onConnectivityLost(lastDisconnectedNetworkType);
	   				}
		   		}
		   		
	   		}
	   		
	   		
		   	// Try to Register once the Screen gets Active
	  		try {
		  	
	  			FileLogger.logDebug("ACTION_SCREEN_ON", "Try to Register once the Screen gets Active; is Currently registered? " + SipService.getInstance().isRegistered() + "; SipService.getInstance().isWifiRegistered(): " + SipService.getInstance().isWifiRegistered());
	  			// Registration is attempted on every screen-on, whatever state was found above.
	  			// Any exception, including SipService not existing, is logged and swallowed.
	  			SipService.getInstance().register();
	  			
	  		} catch (Exception e) {
	  			StringUtils.logException("ACTION_SCREEN_ON", e);
	  		}
			
		}
    }

}
