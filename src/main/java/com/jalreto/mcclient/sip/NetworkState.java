package com.jalreto.mcclient.sip;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/**
 * Manages the 3G networks state.
 * 
 */
public final class NetworkState {

	
	/**
	 * Static-only holder; the private constructor prevents instances.
	 */
	private NetworkState() {
		
	}

	/** The name of the class, for logging */
	private static final String TAG = NetworkState.class.getSimpleName();

	/**
	 * The network type/manufacturer. -1 is an invalid value so default to this.
	 *
	 */
	private static int networkType = -1;

	/**
	 * The network subtype e.g. edge. -1 is an invalid value so default to this.
	 */
	private static int networkSubtype = -1;

	/** If we are currently roaming, true, otherwise false */
	private static boolean roaming = false;

	/** The cached value of the roaming flag. */
	private static boolean roamingFlag = false;

	

	/**
	 * Sets the network type e.g. EVDO, UMTS to the value given.
	 * 
	 * @param type the network type e.g. EVDO, UMTS.
	 */
	public static void setNetworkType(int type) {
		networkType = type;
	}

	/**
	 * Sets the network sub type e.g. EVDO, UMTS to the value given.
	 * 
	 * @param type the network type e.g. EVDO, UMTS.
	 */
	public static void setNetworkSubtype(int type) {
		networkSubtype = type;
	}

	/**
	 * Sets the roaming status to the value given.
	 *
	 * @param roaming true to indicate network is roaming, false if not.
	 */
	public static void setRoaming(boolean roaming) {
		// Logged before the assignment so the message can still show the old value.
		StringUtils.log(TAG, "Changing roaming status from " + NetworkState.roaming +
				" to " + roaming, LogLevel.DEBUG);
		NetworkState.roaming = roaming;
	}

	/**
	 * Sets the cached roaming flag to the value given.
	 *
	 * @param roaming true to indicate network is roaming, false if not.
	 */
	public static void setRoamingFlag(boolean roaming) {
		roamingFlag = roaming;
	}

	/**
	 * Whether or not the phone is currently roaming or not.
	 *
	 * @return true if the phone is roaming, false if not.
	 */
	public static boolean isRoaming() {
		
		return roaming;
	}

	/**
	 * Returns the cached roaming flag (@see isRoaming()).
	 *
	 * @return true if we are roaming, false if not.
	 */
	public static boolean isRoamingFlag() {
		
		return roamingFlag;
	}

	/**
	 * Is the network type/manufacturer 3G?
	 *
	 * @param type The network type/manufacturer.
	 * @param subType The network subtype/.
	 *
	 * @return true if we are using 3G, false if not.
	 */
	public static boolean isThreeG(int type, int subType) {

		// Only TYPE_MOBILE with one of the listed subtypes counts as 3G. Wi-Fi, or mobile with an
		// unlisted subtype such as EDGE, gives false.
		return (type == ConnectivityManager.TYPE_MOBILE && (
				subType == TelephonyManager.NETWORK_TYPE_UMTS
 || subType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B));
	}

	/**
	 * Used to determine if a "mobile/radio" network is in use.
	 *
	 * @return true if the current network type is mobile, false if not.
	 */
	public static synchronized boolean isMobileNetwork() {
		// Reads the cached type. It stays false until setNetworkType has been called, because the
		// initial value is -1.
		return networkType == ConnectivityManager.TYPE_MOBILE;
	}

	public static int getNetworkType() {
		
		return networkType;
	}

	public static int getNetworkSubtype() {
		
		return networkSubtype;
	}

	/**
	 * Check for an upgrade from a non-3G mobile network to a 3G mobile network.
     *
	 * @param oldType the reported network type before an update
	 * @param oldSubtype the reported network subtype before an update
     *
	 * @param newType the reported network type/manufacturer we are upgrading to.
	 * @param newSubtype the reported network subtype we are upgrading to.
	 *
	 * @return true if we have made the upgrade to 3G
	 */
	public static boolean isUpgradeToThreeG(int oldType, int oldSubtype, int newType, int newSubtype) {

		// Needs mobile on both sides, a known non-3G old subtype and a 3G new subtype. A move from
		// NETWORK_TYPE_UNKNOWN to UMTS is therefore not reported as an upgrade.
		return (oldType == ConnectivityManager.TYPE_MOBILE &&
				newType == ConnectivityManager.TYPE_MOBILE) &&
				!NetworkState.isThreeG(oldType, oldSubtype) &&
				(oldSubtype != TelephonyManager.NETWORK_TYPE_UNKNOWN) &&
				NetworkState.isThreeG(newType, newSubtype);
	}

	/**
	 * The opposite of the <pre>isUpgradeToThreeG()</pre>.
	 */
	public static boolean isDowngradeFromThreeG(int oldType, int oldSubtype, int newType, int newSubtype) {

		// Mirror of the upgrade test, except the new subtype must be known. Losing subtype
		// information (UNKNOWN) is not reported as a downgrade.
		return (oldType == ConnectivityManager.TYPE_MOBILE &&
				newType == ConnectivityManager.TYPE_MOBILE) &&
				NetworkState.isThreeG(oldType, oldSubtype) &&
				!NetworkState.isThreeG(newType, newSubtype) &&
				(newSubtype != TelephonyManager.NETWORK_TYPE_UNKNOWN);
	}

	/**
	 * Gets the name of the transport/network the stack is using.
	 * @return the name e.g. "3G".
	 */
	public static String getNetworkName() {

		String name = "Unknown";

		// Order matters: Wi-Fi is checked first, then 3G. Any remaining mobile network is "2G".
		// Anything else, including the unset -1, stays "Unknown".
		if (NetworkState.getNetworkType() == ConnectivityManager.TYPE_WIFI) {

			name = "Wifi";

		} else if (isThreeG(networkType, networkSubtype)) {

			name = "3G";

		} else if (NetworkState.isMobileNetwork()) {
			name = "2G";
		}

		return name;
	} 
			
}
