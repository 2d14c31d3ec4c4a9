package com.jalreto.mcclient.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.util.StringUtils;

public final class SimSwitchControl {
    private static final String TAG = "SIMSwitchControl";
    /**
     * Always true here, so the debug lines are always written.
     */
    private static boolean logEnabled = true;

    /**
     * If old sim number exists.
     */
    public static boolean hasStoredSimNumber() {
        String oldSimNumber = Settings2.getSimNumber();

        if (logEnabled && !StringUtils.isEmpty(oldSimNumber)) {
            FileLogger.logDebug(TAG, "old number is: " + oldSimNumber);
        }

        return !StringUtils.isEmpty(oldSimNumber);
    }

    /**
     * If sim switched on.
     */
    private boolean simSwitched = false;

    /**
     * Telephony manager used to read the SIM card state.
     */
    private final TelephonyManager telephonyManager;
    
    private final Context context;

    /**
     * Constructor.
     * 
     * @param context
     */
    public SimSwitchControl(Context context) {
    	this.context = context;
        this.telephonyManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Detect if the SIM has been switched to another one if there is an old one.
     */
    public final void checkSimSwitch() {
        // The flag is set here and cleared only by consumeSimSwitch(), so a detected switch is
        // reported once.
        if (detectSimSwitch()) {
            FileLogger.logDebug(TAG, "Sim Number was switched");
            simSwitched = true;
        }
    }

    /**
     * Resets the switch flag and returns its former value.
     * 
     * @return The former value of the switch flag.
     */
    public final boolean consumeSimSwitch() {
    	
    	if (logEnabled) {
            FileLogger.logDebug(TAG, "mSIMSwitchOn= " + simSwitched);
        }
        
        // The first call after a switch returns true. Later calls return false until the next
        // detected switch.
        boolean simSwitched2 = simSwitched;
    	
        if (simSwitched) {
        	simSwitched = false;
        }
        
        return simSwitched2;
    }

    /**
     * If sim card switched.
     * <p>
     * Returns true if a stored sim number exists and differs from the current
     * one.
     * 
     * @return if sim card is switched.
     */
    public final boolean detectSimSwitch() {
        // This method writes the settings only when no number is stored. A detected switch does
        // not overwrite the stored one.
        String currentSimNumber = telephonyManager.getSimSerialNumber();
        String oldSimNumber = Settings2.getSimNumber();
        
        if (logEnabled) {
            FileLogger.logDebug(TAG, "isOldSIMAvailable()= " + !StringUtils.isEmpty(oldSimNumber));
            FileLogger.logDebug(TAG, "new sim card number is " + currentSimNumber + "old one is: " + oldSimNumber + ".");
        }

        // Persistent the current sim number in the preference.
        if (StringUtils.isEmpty(oldSimNumber)) {
            // The current serial is saved as both "sim" and "home_sim" under the settings group
            // for the active branding.
            if (StringUtils.isRalvinixProfile()) {
                SettingsConfig.putString(SipService.getInstance(), 
                        "RalvinixSettings", "sim", currentSimNumber);
                SettingsConfig.putString(SipService.getInstance(),
                        "RalvinixSettings", "home_sim",
                        currentSimNumber);
            } else {
                SettingsConfig.putString(SipService.getInstance(),
                        "ExtraSettings", "sim", currentSimNumber);
                SettingsConfig.putString(SipService.getInstance(),
                        "ExtraSettings", "home_sim",
                        currentSimNumber);
            }
        }

        // True only if both numbers are non-empty and differ, so a first run or a missing serial
        // is never a switch.
        return (!StringUtils.isEmpty(currentSimNumber) && !currentSimNumber.equals(oldSimNumber)) 
                && !StringUtils.isEmpty(oldSimNumber);
    }

    /**
     * If sim card exists.
     * 
     * @return if sim is available
     */
    public final boolean isSimCardExist() {
        /*
         * SIM_STATE_UNKNOWN = 0;
         * 
         * SIM_STATE_ABSENT = 1;
         * 
         * SIM_STATE_PIN_REQUIRED = 2;
         * 
         * SIM_STATE_PUK_REQUIRED = 3;
         * 
         * SIM_STATE_NETWORK_LOCKED = 4;
         * 
         * SIM_STATE_READY = 5;
         */
        boolean result = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
        // Only SIM_STATE_READY counts, so a PIN- or PUK-locked card reports false.
        FileLogger.logInfo(TAG, "isSimCardExist? " + result);

        return result;
    }
}
