package com.jalreto.RadioManager.Service;

/**
 * Receives the network changes that NetworkManagerReceiver detects.
 */
public interface NetworkStateListener {

	/** The data connection of the given type (or NO_NETWORK) was lost. */
	void onConnectivityLost(int typeOfLastDisconnectedNetwork);

	/** The active network changed its type or subtype. */
	void onNetworkTypeChanged(int newType, int newSubtype);

	/** A Wi-Fi scan or state query produced a result. */
	void onStateResultAvailable(int newRssi, String newSsid, int newType, int newSubtype);

	/** The device moved to a Wi-Fi network with another SSID. */
	void onWifiNetworkChanged(String newSsid);

	/** The mobile network's roaming state changed. */
	void onRoamingStateChanged(boolean newState);

	/** The current network state was requested. */
	void onRequestNetworkStatus(int newRssi, String newSsid, int newType, int newSubtype);
}
