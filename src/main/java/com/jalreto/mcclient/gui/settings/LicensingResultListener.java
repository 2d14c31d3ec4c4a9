/*
 * Handles the result of license activation for a LicensingSettings screen. On success it shows the
 * activation key and an "already activated" summary, saves the key under "license_key", and marks
 * the settings changed. It then reloads the preferences in every case.
 */
package com.jalreto.mcclient.gui.settings;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.ActivationListener;
import com.jalreto.mcclient.service.FileLogger;

final class LicensingResultListener implements ActivationListener {
    LicensingResultListener(LicensingSettings licensingsettings) {
        this.settings = licensingsettings;
    }

    @Override
    public final void onResult(boolean flag) {
        // Logged at error level for every result, whether true or false.
        FileLogger.logError("LicensingSettings", "result" + flag);
        if (flag) {
            settings.findPreference("license_key").setSummary(settings.activationController.getActivationKey());
            settings.findPreference("expire").setSummary(R.string.already_activated);
            settings.saveString("license_key", settings.activationController.getActivationKey());
            settings.setChanged(Boolean.valueOf(true));
        }
        // This call runs whether activation succeeded or not: the screen reads the stored values
        // again and shows them.
        settings.initPreferences();
    }

    final LicensingSettings settings;
}
