/*
 * Turns the app's own network broadcasts into updates of NetworkState and SipService, and writes a
 * one-line status log for each. It does nothing unless the intent carries extras and SipService
 * already exists. It then branches on the action: type changed, status request or state result,
 * connectivity lost, Wi-Fi network changed, or roaming changed. Each branch writes the shared
 * static NetworkState and calls into SipService. All paths end by appending the current stored
 * subtype and storing the text in NetworkManagerService.statusText.
 */
package com.jalreto.RadioManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.jalreto.RadioManager.Service.NetworkManagerService;
import com.jalreto.util.LcrTable;
import com.jalreto.util.StringUtils;
import com.jalreto.mcclient.sip.NetworkState;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.WifiSignalMonitor;
import com.jalreto.mcclient.service.FileLogger;

public class NetworkEventReceiver extends BroadcastReceiver {

	public static final String TAG = "NetworkEventReceiver";
	
	/**
	 * Readable status for display, written only by the status-request/state-result branch for no
	 * network, mobile and Wi-Fi; it stays null until that branch first runs.
	 */
	public static String connectionStatusText;
	
    @Override
    public void onReceive (Context context, Intent intent) {
    	
		FileLogger.logError(TAG, "intent received: " + intent.getAction());	
		String logText = "";

   		Bundle bundle = null;
   		bundle = intent.getExtras();
   		
   		// Intents without extras get only the first log line; statusText is not touched for them.
   		if (bundle != null) {
   			
   			try {
   				// The returned instance is discarded; the call only probes for
   				// IllegalStateException. Later getInstance calls outside try blocks in this method
   				// rely on this check having passed.
   				SipService.getInstance();
	   		} catch (IllegalStateException e) {
				FileLogger.logError(TAG,"SipService is not created yet (or already has been destroyed).");
	   			return;
	   		}

	   		if (intent.getAction().equals(NetworkManagerService.ACTION_NETWORK_TYPE_CHANGED)) {
	   			// Bundle.getInt yields 0 for a missing key, which equals
	   			// ConnectivityManager.TYPE_MOBILE, so an intent without this extra is handled as
	   			// mobile.
	   			int newNetworkType = bundle.getInt("networkType");
		   		int newNetworkSubtype = -1;
				String newNetworkTypeString = "";
				String newNetworkSubtypeString = null;

	   			NetworkState.setNetworkType(newNetworkType);
      			
	   			switch (newNetworkType) {
					case ConnectivityManager.TYPE_MOBILE: {
		   				
						newNetworkTypeString = "Mobile";
						
	   					TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	   					// The subtype comes from TelephonyManager at receive time, not from the
	   					// networkSubtype extra the sender attached.
	   					newNetworkSubtype = tManager.getNetworkType();

	   					NetworkState.setNetworkSubtype(newNetworkSubtype);
	   					
		    			// The mapping only feeds the log text; any subtype value not listed here
		    			// is logged as Other.
		    			switch (newNetworkSubtype) {
			    			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			    				newNetworkSubtypeString = "Unknown";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_GPRS:
			    				newNetworkSubtypeString = "GPRS";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_EDGE:
			    				newNetworkSubtypeString = "EDGE";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_UMTS:
			    				newNetworkSubtypeString = "UMTS/3G";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_HSDPA:
			    				newNetworkSubtypeString = "HSDPA/3G";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_HSPA:
			    				newNetworkSubtypeString = "HSPA/3G";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_HSUPA:
			    				newNetworkSubtypeString = "HSUPA/3G";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_CDMA:
			    				newNetworkSubtypeString = "CDMA";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			    				newNetworkSubtypeString = "EVDO_0";
			    				break;
			    			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			    				newNetworkSubtypeString = "EVDO_A";
			    				break;
	    					default:
	    						newNetworkSubtypeString = "Other";
	    						break;
		    			}
	    				try {
	    					SipService.getInstance().setMobileNetworkAvailable(true);
			   				NetworkState.setRoamingFlag(false);
	    				} catch (Exception e) {
	    					FileLogger.logException(e);
	    				}

					} break;
					case ConnectivityManager.TYPE_WIFI: {
						newNetworkTypeString = "Wifi";
			   			try {
			   				SipService.getInstance().setWifiNetworkAvailable(true);
			   				NetworkState.setRoamingFlag(true);
	    				} catch (Exception e) {
	    					FileLogger.logException(e);
	    				}
					}; break;
					// Every other type, including NO_NETWORK (-1), leaves the type string empty
					// and the subtype string null, so the log shows no subtype part.
					default:
			   			NetworkState.setRoamingFlag(false);
						SipService.setNetworkAvailable(false);
				}

				logText = "NETWORK_TYPE_CHANGED: New type " + newNetworkTypeString;

				
				if (newNetworkSubtypeString != null) {
					logText = logText + " subtype " + newNetworkSubtypeString;
				}
	   			
	   		} else if (intent.getAction().equals(NetworkManagerService.ACTION_REQUEST_NETWORK_STATUS) || intent.getAction().equals(NetworkManagerService.ACTION_STATE_RESULT_AVAILABLE)) {

		   		String newSsid = bundle.getString("newSsid");
   				int newRssi = bundle.getInt("newRssi");
   				// The old type is read only after this and before setNetworkType below; swapping
   				// that order would make the 2G/3G comparison see the new type twice.
   				int newNetworkType = bundle.getInt("networkType");
	   			int oldNetworkType;
   				int newNetworkSubtype = bundle.getInt("networkSubtype");

				if (intent.getAction().equals(NetworkManagerService.ACTION_REQUEST_NETWORK_STATUS)) {
            		logText = "REQUEST_NETWORK_STATUS: SSID " + newSsid;
        		} else {
        			logText = "STATE_RESULT_AVAILABLE: SSID " + newSsid;
        		}
				
				// Set new network state
	   			oldNetworkType = NetworkState.getNetworkType();
	   			NetworkState.setNetworkType(newNetworkType);
	   							
				// This path does not touch the stored subtype, so the final log line still shows
				// the previous subtype.
				if (newNetworkType == NetworkManagerService.NO_NETWORK) {
					// No Connection
		   			SipService.getInstance().onNetworkLost();

		   			connectionStatusText = "NO DATA CONNECTION";
					
				} else if (newNetworkType == ConnectivityManager.TYPE_MOBILE) {
					// Mobile Device
		   			
		   			SipService.setNetworkAvailable(true);
					
					TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					
					// As in the type-changed branch, the subtype is taken from TelephonyManager,
					// not from the networkSubtype extra read above.
					int newNetworkSubtype2 = tManager.getNetworkType();
					int oldNetworkSubtype = NetworkState.getNetworkSubtype();

   					NetworkState.setRoamingFlag(false);
					NetworkState.setNetworkSubtype(newNetworkSubtype2);

					FileLogger.logError(TAG, "Connection Status: old: " + oldNetworkSubtype + "; new: " + newNetworkSubtype2);
					
					// A subtype change is judged only when the stored type was already mobile and
					// a subtype had been recorded (-1 means none). Example: old mobile subtype 2,
					// new subtype 3 passes; the NetworkState helpers then decide whether it counts
					// as an upgrade, a downgrade, or neither.
					if (oldNetworkType == ConnectivityManager.TYPE_MOBILE && (oldNetworkSubtype != -1) && (oldNetworkSubtype != newNetworkSubtype2)) {
						FileLogger.logError(TAG, "Connection SubType changed from " + oldNetworkSubtype + " to " + newNetworkSubtype2);

						if(NetworkState.isUpgradeToThreeG(oldNetworkType, oldNetworkSubtype, newNetworkType, newNetworkSubtype2)) {
							FileLogger.logError(TAG, "ConnectionStatus.isConnectionChangedFrom2Gto3G!!!!!!");
							SipService.getInstance().setThreeGConnection(true);
						} else if (NetworkState.isDowngradeFromThreeG(oldNetworkType, oldNetworkSubtype, newNetworkType, newNetworkSubtype2)) {
							FileLogger.logError(TAG, "ConnectionStatus.isConnectionChangedFrom3Gto2G!!!!!!");
							SipService.getInstance().setThreeGConnection(false);
						}

					}
					
	   				logText += " TYPE_MOBILE";

	   				connectionStatusText = "NETWORK TYPE: " + NetworkState.getNetworkName();
					
				} else if (newNetworkType == ConnectivityManager.TYPE_WIFI){
					// Wireless Network
		   			
		   			SipService.setNetworkAvailable(true);
					
					logText += " RSSI " + newRssi +" TYPE_WIFI";
		   			
		   			try {
		   				// One monitor per service keeps its handler; SipService drops it when the
		   				// settings are reloaded, so the next report makes it with the new thresholds.
		   				if (SipService.getInstance().wifiSignalMonitor == null) {
		   					SipService.getInstance().wifiSignalMonitor = new WifiSignalMonitor(SipService.getInstance());
		   				}
		   				WifiSignalMonitor wifiSignalMonitor = SipService.getInstance().wifiSignalMonitor;
		   				// The roaming flag is set to the negation of updateAndCheckWeak's result.
		   				// checkSignalThreshold then gets the same RSSI.
		   				NetworkState.setRoamingFlag(!wifiSignalMonitor.updateAndCheckWeak(newRssi));
		   				wifiSignalMonitor.checkSignalThreshold(newRssi);
					} catch (Exception e) {
						StringUtils.logException(TAG, "Exception while checking Wifi quality: " , e);
					}

		   			// This sits outside the try, so it also runs when the monitor threw. It rounds
		   			// whatever value the static calculatedSignalStrength holds at that moment.
		   			connectionStatusText = "SSID: " + newSsid + 
		   			"\nRSSI: " + newRssi + 
		   			"\nProcessed Value: " + Math.round(WifiSignalMonitor.calculatedSignalStrength);
					
				}
	   			
        	} else if (intent.getAction().equals(NetworkManagerService.ACTION_CONNECTIVITY_LOST)) {
        		
        		int lastNetworkType = bundle.getInt("typeOfLastDisconnectedNetwork");
        		
        		// The stored state is reset to -1 whatever type was lost; SipService is told
        		// separately which kind of network went away.
        		NetworkState.setNetworkType(-1);
				NetworkState.setRoamingFlag(false);
        		NetworkState.setNetworkSubtype(-1);
        		
        		// A lost type other than NO_NETWORK, Wi-Fi or mobile only resets the stored state.
        		if (lastNetworkType == NetworkManagerService.NO_NETWORK) {
		   			SipService.getInstance().onNetworkLost();
        		} else if (lastNetworkType == ConnectivityManager.TYPE_WIFI) {
		   			SipService.getInstance().setWifiNetworkAvailable(false);
        		} else if (lastNetworkType == ConnectivityManager.TYPE_MOBILE) {
        			SipService.getInstance().setMobileNetworkAvailable(false);
        		}
        		
        		logText = "CONNECTIVITY_LOST Last Network was type " + lastNetworkType;
        		
        	} else if (intent.getAction().equals(NetworkManagerService.ACTION_WIFI_NETWORK_CHANGED)) {
        		
        		logText = "WIFI_NETWORK_CHANGED new SSID " + bundle.getString("newSsid");
   				
				FileLogger.logError(TAG, "the SSID has changed!");

				// always re-register if the SSID changes
				try {

					FileLogger.logError(TAG, "force reregister!");
					// Any exception here is logged and swallowed, so the status line below is
					// still written.
					SipService.getInstance().reregister();
					
				} catch (Exception e) {

					StringUtils.logException(TAG, e);
				}
				
        	} else if (intent.getAction().equals(NetworkManagerService.ACTION_ROAMING_STATE_CHANGED)) {
        		
   				// getBoolean returns false for a missing key, so an intent without this extra is
   				// handled as not roaming.
   				boolean newRoamingState = bundle.getBoolean("newRoamingState");
	   			NetworkState.setRoaming(newRoamingState);
	   			// The same roaming value goes to NetworkState, LcrTable and SipService in this
	   			// order.
	   			LcrTable.setRoaming(newRoamingState);
	   			SipService.getInstance().setRoaming(newRoamingState);
        		logText = "ROAMING_STATE_CHANGED new State " + newRoamingState;
        	}

   			// This reads NetworkState after the branch updated it, so after CONNECTIVITY_LOST it
   			// shows -1. An unmatched action leaves logText empty, giving just "; sub type: X".
   			logText = logText + "; sub type: " + NetworkState.getNetworkSubtype();
			
			// The assignment inside the call stores the text in NetworkManagerService.statusText
			// and logs the same string.
			FileLogger.logError(TAG, NetworkManagerService.statusText = logText + "\n");
   		}
	}
}
