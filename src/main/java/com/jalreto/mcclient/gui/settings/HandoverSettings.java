/*
 * Lets the user switch automatic handover on or off and set two Wi-Fi signal thresholds and an
 * alpha value, storing them through the BaseSettingActivity helpers. Thresholds are stored as
 * negative numbers with a leading minus sign. Both the summaries and the editor text strip that
 * first character, so the user only sees and types magnitudes. Each accepted change is saved,
 * announced through StringUtils.notifySettingsChanged and followed by a full UI refresh in
 * isSettingsValid. An options-menu item asks the service for the current network state and shows
 * the answer as a message.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.RadioManager.NetworkEventReceiver;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * Activity to handle handover settings.
 */
public class HandoverSettings extends BaseSettingActivity {

    /**
     * Tag for the logger.
     */
    public static final String tag = "HandoverSettings";

    // Preference keys
    public static final String weakWifiKey = "weak_wifi";
    public static final String strongWifiKey = "strong_wifi";
    public static final String autoHandoverKey = "auto_handover";
    public static final String alphaKey = "alpha";
    public static final String serverRecommendHandoverKey = "server_recommend_handover";

    // Menu item ID
    private static final int menuRssiId = Menu.FIRST;

    // Preferences
    private CheckBoxPreference autoHandoverPref;
    private CheckBoxPreference serverRecommendHandoverPref;
    private EditTextPreference weakWifiPref;
    private EditTextPreference strongWifiPref;
    private EditTextPreference alphaPref;

    /**
     * Ask the service for the network state and show it.
     */
    private void showNetworkState(){
        // The request goes out as a broadcast. No callback waits for the reply; the text is read
        // from a static field after a fixed pause.
        Intent i = new Intent("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE");
        sendBroadcast(i);

        // Give the service time to answer the request
        try {
			// This sleep blocks the calling thread, which is the UI thread when reached from the
			// menu. Whatever the static field holds when the pause ends is what gets shown.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		String message = NetworkEventReceiver.connectionStatusText;
		// Only the exact substrings "RSSI" and "Processed Value" are swapped for localized labels;
		// the rest of the status text is shown as is.
		message = message.replace("RSSI",getString(R.string.measured_value));
		message = message.replace("Processed Value",getString(R.string.filtered_value));

    	StringUtils.showMessage(this,message);
    }


    @Override
	protected final void initPreferences() {
    	super.initPreferences();
        isSettingsValid();
	}

	/**
     * Update the UI from the stored settings.
     * Uses the "preferences" field.
     * @return Always false.
     */
	@Override
	protected final boolean isSettingsValid(){
        // The checkbox state is pushed from the store and defaults to off.
        boolean autoHandover=preferences.getBoolean(autoHandoverKey, false);
        CheckBoxPreference autoHandoverPref = (CheckBoxPreference)findPreference(autoHandoverKey);
        autoHandoverPref.setChecked(autoHandover);

        Preference weakWifiPref = findPreference(weakWifiKey);
        // substring(1) drops the leading minus written on save: a stored "-75.0" shows as "75.0",
        // and the default "-NOT SET" shows as "NOT SET".
        weakWifiPref.setSummary(preferences.getString(weakWifiKey, "-NOT SET")
        		.substring(1));
        Preference strongWifiPref = findPreference(strongWifiKey);
        strongWifiPref.setSummary(preferences.getString(strongWifiKey, "-NOT SET")
        		.substring(1));

        Preference alphaPref = findPreference(alphaKey);
        alphaPref.setSummary(preferences.getString(alphaKey, ""));

		return false;
	}

	/**
     * Return the handover settings resource.
     * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPreferencesResource()
     */
	@Override
	protected final int getPreferencesResource(){
		return R.xml.handover_settings;
	}

	/**
     * Return the handover preferences file name.
     * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPrefsFileName()
     */
	@Override
	protected final String getPrefsFileName(){
		return "HandoverSettings";
	}

	 @Override
	protected  void onCreate(Bundle savedInstanceState){
		 FileLogger.logVerbose(tag,"preference is onCreate");
	     super.onCreate(savedInstanceState);
		bindCheckBoxPreference(autoHandoverKey);
		bindEditTextPreference(weakWifiKey);
		bindEditTextPreference(strongWifiKey);

		bindEditTextPreference(alphaKey);
	    }

	 	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			menu.add(0, menuRssiId, 0, R.string.menu_rssi_value);
	        menu.findItem(menuRssiId);
			return true;
		}

	 	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
	        case menuRssiId:
	        	showNetworkState();
	        	return true;
	        }
			// Other menu items return false without calling the base class.
			return false;
		}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is shown, so the single RSSI item never
		// appears twice.
		menu.clear();
        onCreateOptionsMenu(menu);
		return true;
	}


    /**
     * Update the settings. 
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
     */

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		 boolean handled = false;
		setChanged(true);
		 FileLogger.logVerbose(tag,"preference is changed");
		 FileLogger.logVerbose(tag, preference.getKey());
		 if (preference.getKey().equals(autoHandoverKey)) {
			 Boolean autoHandover = (Boolean)newValue;
			 FileLogger.logVerbose(tag, autoHandoverKey+" preference is changed "
					 +"to "+autoHandover);
			 saveBoolean(autoHandoverKey, autoHandover);
			 handled = true;
		 } else if( preference.getKey().equals(weakWifiKey)) {
			 String value = (String)newValue;
			 // Empty input only shows a message and nothing is saved, yet the branch still counts
			 // as handled below.
			 if (StringUtils.isEmpty(value)) {
	        		StringUtils.showMessage(this,R.string.handover_settings_invalid_input);
	         }
			 else {
				 // Input that does not parse as a double only shows a message and stores nothing.
				 try {
				 double num = Double.valueOf(value);
				 // Any sign the user types becomes negative: "75" and "-75" both store "-75.0".
				 // The summary's substring(1) relies on this.
				 saveString(weakWifiKey, String.valueOf(-Math.abs(num)));
				 StringUtils.notifySettingsChanged(this);
				 } catch (NumberFormatException e) {
					 StringUtils.showMessage(this,R.string.handover_settings_invalid_input);
				 }
			 }
			 handled = true;
		 } else if( preference.getKey().equals(strongWifiKey)) {
			 String value = (String)newValue;
			 if (StringUtils.isEmpty(value)) {
	        		StringUtils.showMessage(this,R.string.handover_settings_invalid_input);
	        	}
	        	else {
	        		try {
	        		double num = Double.valueOf(value);
	        		saveString(strongWifiKey, String.valueOf(-Math.abs(num)));
	        		StringUtils.notifySettingsChanged(this);
	        		} catch (NumberFormatException e) {
	        			StringUtils.showMessage(this,R.string.handover_settings_invalid_input);
	        		}

	        	}
			 handled = true;
		 } else if (preference.getKey().equals(alphaKey)) {
			 String value = (String)newValue;
			 // Zero is rejected only in the literal forms "0" and "0.0". Any other text, such as
			 // "0.00", is saved without being parsed.
			 if (StringUtils.isEmpty(value) || "0.0".equals(value) || "0".equals(value)) {
				 StringUtils.showMessage(this,R.string.handover_settings_invalid_input);
	         } else {
	        	saveString(alphaKey, value);
	        	StringUtils.notifySettingsChanged(this);
	         }
			 handled = true;
		 }
		 // Rejected input also reaches this point, so the summaries are redrawn from the unchanged
		 // store.
		 if (handled) {
			 isSettingsValid();
			 handled = super.onPreferenceChange(preference, newValue);
		 } else {
			 setChanged(false);
		 }
		 return handled;
	}

    /**
     * Prepare the editor of the clicked preference.
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean handled = false;
		 // The editor is seeded with the stored threshold minus its first character, so it shows
		 // "75.0" for "-75.0"; saving negates the value again.
		 if( preference.getKey().equals(weakWifiKey)) {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("weak_wifi", "-NOT SET").substring(1));
			 handled = true;
		 } else if( preference.getKey().equals(strongWifiKey)) {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString("strong_wifi", "-NOT SET").substring(1));
			 handled = true;
		 } else if (preference.getKey().equals(alphaKey)) {
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString(alphaKey, ""));
			 handled = true;
		 }
		 // Clicks on the auto-handover checkbox fall through and return false.
		 return handled;
		}
}
