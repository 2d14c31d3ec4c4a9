/*
 * Edits whether IM is on and which IM host it uses, and keeps the host entry tied to that switch.
 * After setup and after each handled change, isSettingsValid redraws the UI from the store. While
 * IM is off, that redraw disables the host entry and saves an empty host. The back key adds a
 * final consistency check between the two stored values.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputType;
import android.view.KeyEvent;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

public class IMSettings extends BaseSettingActivity {
	
	// Tag for the logger
public static final String tag = "IMSettings";

// Preference keys
public static final String settingsImKey = "settings_im";
public static final String imHostKey = "im_host";
public static final String lastImStatusKey = "last_im_status";

// Preferences
private CheckBoxPreference settingsImPref;
private EditTextPreference imHostPref;

private boolean imPending = false;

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
    boolean imEnable = preferences.getBoolean(settingsImKey, false);
    
    CheckBoxPreference settingsImPref = (CheckBoxPreference)findPreference(settingsImKey);
    settingsImPref.setChecked(imEnable);
    
    EditTextPreference imHostPref = (EditTextPreference)findPreference(imHostKey);
    // Turning IM off erases the stored host, because this branch runs on every refresh. After
    // unchecking and then rechecking, the host summary stays empty until a new host is entered.
    if (! imEnable) {
    	imHostPref.setEnabled(false);
    	imHostPref.setSummary(getString(R.string.settings_disable));
    	saveString(imHostKey, "");
    }
    else {
    	imHostPref.setEnabled(true);
    	imHostPref.setSummary(preferences.getString(imHostKey, ""));
    }
    return false;
}

/**
 * Return the IM settings resource.
 * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPreferencesResource()
 */
@Override
protected final int getPreferencesResource() {
	return R.xml.im_settings;
}

/**
 * Return the IM preferences file name.
 * @see com.jalreto.mcclient.gui.settings.BaseSettingActivity#getPrefsFileName()
 */
@Override
protected final String getPrefsFileName() {
	return "IMSettings";
}

 @Override
protected  void onCreate(Bundle savedInstanceState)
    {
	 FileLogger.logVerbose(tag,"preference is onCreate");
        
        super.onCreate(savedInstanceState);
        this.settingsImPref = (CheckBoxPreference) this.settingsImPref;
		bindCheckBoxPreference(settingsImKey);
		this.imHostPref = (EditTextPreference) this.imHostPref;
		bindEditTextPreference(imHostKey);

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
		 if (preference.getKey().equals(settingsImKey)) {
			
			 // The cast relies on the checkbox delivering a Boolean. The refresh below then
			 // enables the host entry or clears the host.
			 saveBoolean(settingsImKey, (Boolean)newValue);
			 handled = true;
		 
		 } else if( preference.getKey().equals(imHostKey)) {
			saveString(imHostKey,(String)newValue);
			handled = true;
		 }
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
		 // Only the host editor is prepared: it gets the stored host and a plain text keyboard. A
		 // click on the checkbox returns false.
		 if (preference.getKey().equals(imHostKey)) {			
			 ((EditTextPreference) preference).getEditText().setText(preferences.getString(imHostKey, ""));
			 ((EditTextPreference) preference).getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
			 handled = true;		 
		 }	
		 return handled;
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event){
			// Leaving with IM enabled but no host set turns IM off
			if (keyCode == KeyEvent.KEYCODE_BACK){
				// The check reads the store, not the widgets. The toast appears only when IM is
				// actually turned off here, and the back press still goes on to the base handler.
				if (preferences.getBoolean(settingsImKey, false)&&StringUtils.isEmpty(preferences.getString(imHostKey, "")))
				{
					saveBoolean(settingsImKey,false);
					StringUtils.showToast(getResources().getString(R.string.im_host_not_set));
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		

}
