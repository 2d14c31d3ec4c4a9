/*
 * Shows the dual-mode preferences from a layout resource and opens HandoverSettings when the
 * handover_settings row is tapped.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.ralvinix.amcplus.gui.R;

public class DualModeSettings extends PreferenceActivity{
    private static final String HANDOVER_SETTINGS_KEY = "handover_settings";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        addPreferencesFromResource(R.layout.dual_mode_settings_preferences);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Intent i = new Intent();
        // Other rows fall through to default handling because the method returns false.
        if (preference.getKey().equals(HANDOVER_SETTINGS_KEY))
        {
            i.setClass(this, HandoverSettings.class);
            startActivity(i);
        }
        return false;
    }
}
