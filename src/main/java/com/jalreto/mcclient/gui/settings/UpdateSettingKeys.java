package com.jalreto.mcclient.gui.settings;

/** little helper class for the ConfigUpdateSettings */
public final class UpdateSettingKeys {

    /**
     * Key for the phone-storage settings to test if the settings of the older version have already been
     * updated
     */
    public static final String IS_UPDATED = "is_updated";

    /**
     * Key telling if the network mode was corrected.
     */
    public static final String IS_NETWORKMODE_CORRECTED = "is_networkmode_corrected";
}
