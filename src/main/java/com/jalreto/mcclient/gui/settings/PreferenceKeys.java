/*
 * Key names for SharedPreferences entries. HOME_SIM is the key ConfigUpdater uses when it writes
 * the home SIM into either settings store.
 */
package com.jalreto.mcclient.gui.settings;

/** SharedPreference keys */
public final class PreferenceKeys {
	
    /** the home sim */
	public static  final String HOME_SIM = "home_sim";
	
	public static final String SIM = "sim";
	
	public static final String LCR_DOWNLOAD_SUCCESS = "lcr_download_success";
	
	public static final String FEATURE_FILE_DOWNLOAD_SUCCESS = "feature_file_download_success";
	
	public static final String LAST_OTA_DOWNLOAD = "last_ota_download";
}
