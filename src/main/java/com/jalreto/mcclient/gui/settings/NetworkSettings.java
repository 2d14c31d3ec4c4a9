/*
 * Settings screen for the cellular data mode and the VoIP-over-3G checkbox, stored in the
 * preferences file named by TAG. isSettingsValid copies the cellular summary and value into the
 * list and enables the checkbox only when the cellular setting is above 1; otherwise it forces the
 * checkbox off and saves false. onPreferenceChange saves each recognised change, marks the
 * activity changed, refreshes the screen, then defers to the base class. Any change recognised
 * here makes needsServerReinit report true.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

public class NetworkSettings extends BaseSettingActivity {

    public static final String TAG = "NetworkSettings";
    
    public static final String CELLULAR_SETTINGS_KEY = "settings_cellular_settings";
    public static final String VOIP_3G_KEY = "settings_voip_3g";

    private ListPreference cellularPreference;
    private CheckBoxPreference voip3gPreference;
    /**
     * Set when a cellular or VoIP change is saved and never reset in this class; needsServerReinit
     * returns it.
     */
    private boolean settingsChanged = false;

    @Override
    protected final void initPreferences() {
        super.initPreferences();
        // Fills the summary and checkbox state once the preferences exist; the boolean result is
        // not used.
        isSettingsValid();
    }

    @Override
    protected final boolean isSettingsValid() {
        try {
            // The summary comes from the stored numeric value mapped through
            // R.array.gprs_settings, while the list's selected value is taken from Settings2.
            findPreference(CELLULAR_SETTINGS_KEY).setSummary(SettingsConfig.getNumericListValue(this, TAG, CELLULAR_SETTINGS_KEY, R.array.gprs_settings));
            ((ListPreference)findPreference(CELLULAR_SETTINGS_KEY)).setValue(""+Settings2.getCellularSetting());
            final CheckBoxPreference preference = (CheckBoxPreference)findPreference(VOIP_3G_KEY);
            // VoIP over 3G is only offered for cellular settings above 1
            if (Settings2.getCellularSetting() > 1) {
            	preference.setEnabled(true);
            	preference.setChecked(preferences.getBoolean(VOIP_3G_KEY, false));
            } else {
            	// Saving false as well as unchecking means a true stored earlier does not remain
            	// once the option becomes unavailable.
            	saveBoolean(VOIP_3G_KEY, false);
            	preference.setChecked(false);
            	preference.setEnabled(false);
            }
        } catch (Exception e) {
            // A missing preference or failed cast is only logged, and the rest of the refresh is
            // skipped.
            StringUtils.logException(TAG, e);
        }
        // Always false; the callers in this class ignore it.
        return false;
    }

    @Override
    protected final boolean needsServerReinit() {
        return settingsChanged;
    }

    @Override
    protected final int getPreferencesResource() {
        return R.xml.network_settings;
    }

    @Override
    protected final String getPrefsFileName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLogger.logVerbose(TAG,"preference is onCreate");
        super.onCreate(savedInstanceState);
        this.bindListPreference(CELLULAR_SETTINGS_KEY);
        this.bindCheckBoxPreference(VOIP_3G_KEY);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean processed = false;
        // Marked changed before the key is known; the else branch undoes this for keys not handled
        // here.
        setChanged(true);
        FileLogger.logVerbose(TAG,"preference is changed");
        FileLogger.logVerbose(TAG,preference.getKey());
        if (preference.getKey().equals(CELLULAR_SETTINGS_KEY)) {
            FileLogger.logVerbose(TAG,CELLULAR_SETTINGS_KEY+" preference is changed to " + newValue.toString());
            saveString(CELLULAR_SETTINGS_KEY, (String)newValue);
            settingsChanged = true;
        } else if (preference.getKey().equals(VOIP_3G_KEY)) {
        	Boolean newVal = (Boolean)newValue;
            FileLogger.logVerbose(TAG,VOIP_3G_KEY + " preference is changed to " + newVal);
            saveBoolean(VOIP_3G_KEY, newVal);
            settingsChanged = true;
        } else {
            // Unknown keys return false without refreshing or calling the base class, so Android
            // does not store the new value.
            setChanged(false);
            return processed;
        }

        // The screen is refreshed after saving and before the base class handles the change; the
        // base result is what is returned.
        isSettingsValid();
        processed = super.onPreferenceChange(preference, newValue);

        return processed;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean processed = false;
        if (preference.getKey().equals(VOIP_3G_KEY)) {
            FileLogger.logVerbose(TAG,VOIP_3G_KEY + " preference is clicked");
            // Only a click on the VoIP checkbox is reported as handled; any other key returns
            // false.
            processed = true;
        }
        return processed;
    }
}
