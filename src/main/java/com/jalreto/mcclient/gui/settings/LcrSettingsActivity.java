/*
 * Edits least-cost-routing settings: an on/off switch plus server host, server port and download
 * interval, all stored through the BaseSettingActivity helpers. Host, port and interval are saved
 * as raw strings with no checks, and their summaries simply echo the store, showing empty text
 * when unset. Turning the switch on saves it and immediately calls LcrTable.downloadLcrTable;
 * turning it off only saves.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputType;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.LcrTable;

public class LcrSettingsActivity extends BaseSettingActivity {
	
	// Tag for the logger
public static final String tag = "LcrSettingsActivity";	

// Preference keys
public static final String lcrEnabledKey = "lcr_enabled";
public static final String lcrServerHostKey = "lcr_server_host";
public static final String lcrServerPortKey = "lcr_server_port";
public static final String lcrDownloadIntervalKey = "lcr_download_interval";
public static final String lcrDownloadSucceedKey = "lcr_download_succeed";

// Preferences
private CheckBoxPreference lcrEnabledPref;
private EditTextPreference lcrServerHostPref;
private EditTextPreference lcrServerPortPref;
private EditTextPreference lcrDownloadIntervalPref;

/**
 * Initialize preferences. 
 */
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
protected final boolean isSettingsValid() {
    // Disabling LCR leaves the server entries enabled and keeps their stored values; only the
    // checkbox reflects the switch.
    boolean lcrEnable = preferences.getBoolean(lcrEnabledKey, false);
    
    CheckBoxPreference lcrEnabledPref = (CheckBoxPreference)findPreference(lcrEnabledKey);
    lcrEnabledPref.setChecked(lcrEnable);
    
    Preference lcrServerHostPref = findPreference(lcrServerHostKey);
    // Each summary shows the stored string, or an empty summary when nothing is stored.
    lcrServerHostPref.setSummary(preferences.getString(lcrServerHostKey, ""));     
    Preference lcrServerPortPref = findPreference(lcrServerPortKey);
    lcrServerPortPref.setSummary(preferences.getString(lcrServerPortKey, ""));
    Preference lcrDownloadIntervalPref = findPreference(lcrDownloadIntervalKey);
    lcrDownloadIntervalPref.setSummary(preferences.getString(lcrDownloadIntervalKey, ""));
    
    return false;
}

/**
 * Return the LCR settings resource.
 * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPreferencesResource()
 */
@Override
protected final int getPreferencesResource() {
	return R.xml.lcr_settings;
}

/**
 * Return the LCR preferences file name.
 * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPrefsFileName()
 */
@Override
protected final String getPrefsFileName() {
	return "LcrSettings";
}

 @Override
protected  void onCreate(Bundle savedInstanceState) {
	 FileLogger.logVerbose(tag,"preference is onCreate");
        
        super.onCreate(savedInstanceState);
        this.lcrEnabledPref = (CheckBoxPreference) this.lcrEnabledPref;
        bindCheckBoxPreference(lcrEnabledKey);
		this.lcrServerHostPref = (EditTextPreference) this.lcrServerHostPref;               	 
        bindEditTextPreference(lcrServerHostKey);
        this.lcrServerPortPref = (EditTextPreference) this.lcrServerPortPref;
        bindEditTextPreference(lcrServerPortKey);
        this.lcrDownloadIntervalPref = (EditTextPreference) this.lcrDownloadIntervalPref;
        bindEditTextPreference(lcrDownloadIntervalKey);
        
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
		 if (preference.getKey().equals(lcrEnabledKey)) {
			 Boolean lcrEnabled = (Boolean)newValue;
			 FileLogger.logVerbose(tag, lcrEnabledKey+" preference is changed "
					 +"to "+lcrEnabled);
			 // The value is saved first, and downloadLcrTable is called whenever the new value is
			 // true, with true as its second argument. A false value only saves.
			 saveBoolean(lcrEnabledKey, lcrEnabled);
			 if(lcrEnabled)
				 LcrTable.downloadLcrTable(this,true);
			 handled = true;
		 } else if (preference.getKey().equals(lcrServerHostKey)) {
			saveString(lcrServerHostKey,(String)newValue);
			 handled = true;
		 } else if (preference.getKey().equals(lcrServerPortKey)) {
				// The port is kept as text; no number or range check is made here.
				saveString(lcrServerPortKey,(String)newValue);
				 handled = true;
		 } else if (preference.getKey().equals(lcrDownloadIntervalKey)) {
				saveString(lcrDownloadIntervalKey,(String)newValue);
				 handled = true;
		 } 
		 // Every key bound on this screen has a branch, so only a key not handled above reaches
		 // the else branch and resets the change flag.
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
			// Dispatch goes by widget type instead of key: every text entry is filled with its
			// stored value, or left empty if none is stored.
			if (preference instanceof EditTextPreference) {
				FileLogger.logVerbose(tag,"preference instanceof EditTextPreference");
				((EditTextPreference) preference).getEditText().setText(preferences.getString(preference.getKey(), ""));
				// Only the host gets a plain text keyboard here; port and interval keep the input
				// type they already had.
				if(preference.getKey().equals(LcrSettingsActivity.lcrServerHostKey))
				{
					((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			else if (preference instanceof CheckBoxPreference) {
				// Checkbox clicks are logged and reported as handled with no other action, while
				// any other preference type returns false.
				FileLogger.logVerbose(tag,"preference instanceof CheckBoxPreference");
			}
			else {
				return false;
			}
		        return true;
		}
		

}
