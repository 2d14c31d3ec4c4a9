/*
 * Copies settings from an older XML configuration, read through the SipService's ConfigManager,
 * into the SettingsConfig stores, and does this only while a ConfigUpdateSetting flag is unset.
 * updateConfig checks that flag and then copies values along one of two branches chosen by
 * StringUtils.isRalvinixProfile(). After that it calls deleteOldConfig to remove the config.xml
 * copies, sets the flag, marks SipService as updated and applies the server settings. Within a
 * branch, later writes to the same key replace earlier ones, so the order of the calls decides
 * what is stored. hasOldConfig checks the same two file locations that deleteOldConfig removes.
 */
package com.jalreto.mcclient.gui.settings;

import com.jalreto.config2.ConfigManager;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.io.File;

/**
 * This file contains methods to update the settings according the old config file to be backward compatible
 * to older versions of the software.
 */
public final class ConfigUpdater {
    /** logging tag variable */
    private static final String TAG = "ConfigUpdate";

    /**
     * will update the settings according the old xml config file to be backwards compatible.
     * This is only done once; afterwards the old config files are deleted.
     */
    public static void updateConfig() {
        // Both the source config and the target context come from the running SipService, and the
        // null check below covers only a missing config manager.
        ConfigManager configManager = SipService.getInstance().getConfigManager();
        SipService context = SipService.getInstance();
        if (configManager == null) {
            FileLogger.logWarning(TAG, "no old config was found");
            return;
        }

        // The IS_UPDATED flag makes the migration run once. If the flag was never written, the
        // false default lets the update proceed.
        boolean didUpdate = SettingsConfig.getBooleanValue(context,
                "ConfigUpdateSetting", UpdateSettingKeys.IS_UPDATED, false);
        if (didUpdate) {
            FileLogger.logDebug(TAG, "is already updated! do not do it again!");
            return;
        }
        //start update

        SettingsConfig.setDeskPhone(context, StringUtils.toSettingValue(configManager.getAudioSettings().getNumber9()));
        // In non-branded builds, desk phone and IMS WLAN are written again further down from the
        // same audio settings.
        SettingsConfig.setImsWlan(context, StringUtils.toSettingValue(configManager.getAudioSettings().getNumber3()));
        // Unlike the two calls above, the SIM value is stored as read, without
        // StringUtils.toSettingValue.
        SettingsConfig.setSim(context, configManager.getAudioSettings().getNumber6());

        // HOME_SIM lands in a different store per build: "RalvinixSettings" through the service
        // context, or "ExtraSettings" through the app context. Readers must use the matching
        // store.
        String homeSim = configManager.getAudioSettings().getNumber7();
        if (StringUtils.isRalvinixProfile()) {
            SettingsConfig.putString(context, "RalvinixSettings", PreferenceKeys.HOME_SIM, homeSim);
        } else {
            SettingsConfig.putString(SipService.getContext(), "ExtraSettings", PreferenceKeys.HOME_SIM, homeSim);
        }

        // The profile chooses between two separate sets of setters. The first writes the
        // Ralvinix-specific keys, mostly from the gui settings, and the else branch writes
        // account, network and number settings.
        if (StringUtils.isRalvinixProfile()) {
            SettingsConfig.setRalvinixAlarmNumber(context, configManager.getGuiSettings().getAlarmNumber());
            // Integer flags from the old config become booleans by comparing with 1, so any other
            // value, such as 0, 2 or -1, is stored as false.
            SettingsConfig.setAutoLogin(context, configManager.getGuiSettings().getAutoLogin() == 1);
            SettingsConfig.setRalvinixAutostart(context,
                    configManager.getGuiSettings().getAutoStart() == 1);
            SettingsConfig.setCbServerHost(context, configManager.getGuiSettings().getCbServerHost());
            SettingsConfig.setCbServerPort(context, configManager.getGuiSettings().getCbServerPort());
            SettingsConfig.setConfigUrl(context, configManager.getGuiSettings().getConfigurationUrl());
            SettingsConfig.setRalvinixCustomizedFeature(context,
                    configManager.getGuiSettings().getCustomizedFeature() == 1);
            SettingsConfig.setFeatureAccessNumber(context,
                    configManager.getAudioSettings().getNumber8());
            SettingsConfig.setDtmfDelay(context, configManager.getGuiSettings().getDtmfDelay());
            SettingsConfig.setEcnNumber(context, configManager.getGuiSettings().getEcnNumber());
            SettingsConfig.setExtendedDtmf(context,
                    configManager.getGuiSettings().getExtendedDtmf());
            SettingsConfig.setFastForwardNumber(context,
                    configManager.getGuiSettings().getFastForwardNumber());
            SettingsConfig.setPbxAccessCode(context,
                    configManager.getGuiSettings().getIdentificationNumber());
            SettingsConfig.setHideSettings(context,
                    configManager.getGuiSettings().getHideSettings());
            SettingsConfig.setKeypadAutolockPeriod(context,
                    configManager.getGuiSettings().getKeyboardAutoLockInterval());
            SettingsConfig.setRalvinixLcrDownloadInterval(context,
                    configManager.getGuiSettings().getLcrDownloadInterval());
            SettingsConfig.setRalvinixLcrSettings(context, configManager.getGuiSettings()
                    .getLcr() == 1);
            SettingsConfig.setRalvinixLcrServerHost(context,
                    configManager.getGuiSettings().getLcrServerHost());
            SettingsConfig.setRalvinixLcrServerPort(context, configManager
                    .getGuiSettings().getLcrServerPort());
            SettingsConfig.setRalvinixLicenseKey(context, configManager
                    .getContactsSettings().getLicenseKey());
            SettingsConfig.setMinimumExternalLength(context,
                    configManager.getGuiSettings().getMinimumExternalNumberLength());
            SettingsConfig.setRalvinixMtcNumber(context,
                    configManager.getGuiSettings().getMtcNumber());
            SettingsConfig.setMwiClip(context, configManager.getGuiSettings().getMwiClip());
            SettingsConfig.setRalvinixOperatorSupportDialing(context,
                    configManager.getGuiSettings().getOperatorSuppDialing() == 1);
            SettingsConfig.setPbxDialingInNumber(context,
                    configManager.getGuiSettings().getPbxDialingNumber());
            SettingsConfig.setPbxExchangeAccessCode(context,
                    configManager.getGuiSettings().getPbxExchangeBusinessCode());
            SettingsConfig.setPbxInternationalAccessCode(context,
                    configManager.getGuiSettings().getPbxInternationalAccessCode());
            SettingsConfig.setPbxVersion(context, configManager.getGuiSettings().getPbxVersion());
            SettingsConfig.setPin(context, configManager.getGuiSettings().getPin());
            SettingsConfig.setRalvinixTakeNumber(context,
                    configManager.getGuiSettings().getTakeNumber());
            SettingsConfig.setTravelSim(context,
                    configManager.getGuiSettings().getTravelSim() == 1);
            SettingsConfig.setUserCallNumber(context,
                    configManager.getGuiSettings().getUserCallNumber());
            SettingsConfig.setVoicemailNumber(context,
                    configManager.getGuiSettings().getVoiceMailNumber());
            SettingsConfig.setAdditionalConfigToDefault(context,
                    configManager.getGuiSettings().getSetAdditionalConfigToDefault());
            SettingsConfig.setCallingNumber(context,
                    configManager.getGuiSettings().getCallingNumber());

        } else {
            SettingsConfig.setRegistrar(context,
                    configManager.getCallSettings().getRegistrar());
            SettingsConfig.setPort(context,
                    String.valueOf(configManager.getCallSettings().getRegistrarPort()));
            SettingsConfig.setUsername(context,
                    configManager.getGeneralSettings().getUserId());
            SettingsConfig.setPassword(context,
                    configManager.getGeneralSettings().getUsername());
            // Protocol 0 (UserProfile.TRANSPORT_UDP) maps to "UDP", and every other value maps to
            // "TCP".
            SettingsConfig.setProtocols(context, (configManager
                    .getGeneralSettings().getGender() == 0 ? "UDP" : "TCP"));
            // A limit of 1 or less gives network mode 0 and anything higher gives 1, so limit 1
            // gives 0 and limit 2 gives 1. The IS_NETWORKMODE_CORRECTED flag is then written
            // through SipService.getContext() so that the mode counts as already corrected.
            SettingsConfig.setNetworkMode(context, (configManager
                    .getSecuritySettings().getLimit() <= 1 ? 0 : 1));
            SettingsConfig.putBoolean(SipService.getContext(),
                    "ConfigUpdateSetting",
                    UpdateSettingKeys.IS_NETWORKMODE_CORRECTED, true);
            // setHttpsPort is called three times in this branch, and the last call, from the
            // contacts settings, decides the stored value.
            SettingsConfig.setHttpsPort(context,
                    configManager.getCallLogSettings().getFirmwareVersion());
            SettingsConfig.setMaxNumberLength(context, configManager
                    .getCallLogSettings().getCarrierName());
            // The value passed to setMaxNumberLength is also given to FileLogger as the log file
            // path.
            FileLogger.setLogFilePath(configManager.getCallLogSettings().getCarrierName());

            int configCellularSetting = configManager.getSecuritySettings().getCount();
            // For example, count 5 stores cellular setting 3 with VoIP over 3G on, and count 2
            // stores 2 with it off. Zero or negative counts are also stored unchanged.
            if (configCellularSetting > 3) { // values above 3 map to 3 with VoIP over 3G
                SettingsConfig.setCellularSettings(context, 3);
                SettingsConfig.setVoipOver3g(context, true);
            } else { //otherwise it can stay the same
                SettingsConfig.setCellularSettings(context, configCellularSetting);
                SettingsConfig.setVoipOver3g(context, false);
            }

            // The old config holds no anonymous call prefix, so the default prefix stays.
            SettingsConfig.setPlusReplacement(context, configManager.getCallLogSettings()
                    .getDeviceId());
            SettingsConfig.setMaxNumberLength(context, configManager.getCallLogSettings()
                    .getCarrierName());
            SettingsConfig.setHttpsPort(context, configManager.getCallLogSettings().getFirmwareVersion());
            SettingsConfig.setOperatorSupportDialing(context,
                    configManager.getSecuritySettings().getStatus() == 1);
            SettingsConfig.setCustomizedFeatureFile(context, configManager
                    .getGuiSettings().getCustomizedFeature() == 1);
            // This second write goes through StringUtils.toSettingValue and replaces the raw
            // device id written just above.
            SettingsConfig.setPlusReplacement(context, StringUtils.toSettingValue(configManager
                    .getCallLogSettings().getDeviceId()));
            // The value goes straight into the MiscSettings store under a literal key, and a
            // battery level of exactly 1 turns the proximity sensor setting on.
            SettingsConfig.putBoolean(context,
                    "MiscSettings",
                    "settings_proximity_sensor", (configManager
                            .getCallLogSettings().getBatteryLevel() == 1));
            // Energy saving is on only when the old priority is exactly 0.
            SettingsConfig.setEnergySaving(context, (configManager.getCallLogSettings()
                    .getPriority() == 0));
            // The retry count is multiplied by 60 and stored as text, so 3 gives "180". Zero or
            // negative counts fall back to 2 * 60, which gives "120".
            if (configManager.getCallLogSettings().getRetryCount() > 0) {
                SettingsConfig.setJitterBuffer(context, String.valueOf(configManager
                        .getCallLogSettings().getRetryCount() * 60));
            } else { //default value
                SettingsConfig.setJitterBuffer(context, String.valueOf(2 * 60));
            }

            SettingsConfig.setLcrServerHost(context,
                    configManager.getGuiSettings().getLcrServerHost());
            configManager.getSipSettings().isServerRecommendHandover();
            // Server-recommended handover is reset instead of taking a value from the old config.
            SettingsConfig.resetServerRecommendHandover(context);
            // The Wi-Fi thresholds and alpha are stored as text via String.valueOf of the old
            // numeric values.
            SettingsConfig.setWeakWifi(context,
                    String.valueOf(configManager.getSipSettings().getInsufficientQuality()));
            SettingsConfig.setStrongWifi(context,
                    String.valueOf(configManager.getSipSettings().getEnoughQuality()));
            SettingsConfig.setAlpha(context,
                    String.valueOf(configManager.getSipSettings().getAlpha()));
            SettingsConfig.setLcrEnabled(context, configManager
                    .getGuiSettings().getLcr() == 1);
            // The LCR host is written again here, from the same gui settings.
            SettingsConfig.setLcrServerHost(context,
                    configManager.getGuiSettings().getLcrServerHost());
            SettingsConfig.setLcrServerPort(context, configManager
                    .getGuiSettings().getLcrServerPort());
            SettingsConfig.setLcrDownloadInterval(context, configManager
                    .getGuiSettings().getLcrDownloadInterval());

            SettingsConfig.setOtaUrl(context,
                    configManager.getPresenceSettings().getToken());
            // Audio numbers 1 to 10 map onto the number settings. Numbers 3 and 9 were already
            // written at the top through toSettingValue, and these raw writes replace them, so the
            // values here are the ones kept.
            SettingsConfig.setFeatureAccessNumber(context, configManager
                    .getAudioSettings().getNumber8());
            SettingsConfig.setCallThroughNumber(context,
                    configManager.getAudioSettings().getNumber1());
            SettingsConfig.setSimSwitchNumber(context,
                    configManager.getAudioSettings().getNumber2());
            SettingsConfig.setImsWlan(context, configManager.getAudioSettings().getNumber3());
            SettingsConfig.setMtcNumber(context, configManager.getAudioSettings().getNumber4());
            SettingsConfig.setVoiceMailNumber(context,
                    configManager.getAudioSettings().getNumber5());
            SettingsConfig
                    .setDeskPhone(context, configManager.getAudioSettings().getNumber9());
            // Exception numbers go straight into the FMCNumberSettings store under a literal key.
            SettingsConfig.putString(context, "FMCNumberSettings", "exception_numbers",
                    configManager.getAudioSettings().getNumber10());

            SettingsConfig.setLicenseKey(context, configManager.getContactsSettings()
                    .getLicenseKey());
            SettingsConfig.setServerBasedLicensing(context, configManager
                    .getContactsSettings().getServerBasedLicensing() == 1);
            SettingsConfig.setHttpsPort(context, configManager.getContactsSettings()
                    .getHttpsPort());
            SettingsConfig.setExpire(context, String.valueOf(configManager
                    .getContactsSettings().getExpire()));
            SettingsConfig.setCallingNumber(context, configManager
                    .getGuiSettings().getCallingNumber());
        }

        // This point is reached only after one branch has finished. An exception in either branch
        // skips the deletion and the IS_UPDATED flag, so the whole migration runs again on the
        // next call.
        FileLogger.logDebug(TAG, "Update successfull, now delete old config files!");

        deleteOldConfig(); //now delete old config

        // The flag is written to the same ConfigUpdateSetting store through the same context that
        // the check at the top reads, so later calls return early.
        SettingsConfig.putBoolean(context, "ConfigUpdateSetting",
                UpdateSettingKeys.IS_UPDATED, true); //done -> don't do it again
        // The service is marked as updated, and applyServerSettings runs only after every value
        // above has been stored.
        SipService.getInstance().setConfigUpdated(true);
        SettingsConfig.applyServerSettings();

    }

    /**
     * deletes the old config files in app storage and in internal storage
     */
    public static void deleteOldConfig() {
        // No separator is added here, unlike the internal path below, so the app storage path must
        // already end with one for config.xml to be found. The result of this delete is only
        // logged.
        boolean externFileDeleted = SDCardHandler.deleteFile(new File(SDCardHandler
                .getAppStoragePath()
                + "config.xml"));

        String path = SipService.getContext().getFilesDir().getAbsolutePath() + File.separator;
        File internalConfig = new File(path + "config.xml");
        // The internal copy is deleted only when it exists, so the log can tell a failed delete
        // apart from a file that was never there.
        if (internalConfig.exists()) {
            boolean internFileDeleted = internalConfig.delete();
            FileLogger.logDebug(TAG, "file deleted? " + externFileDeleted
                    + "; Intern? " + internFileDeleted);
        } else {
            FileLogger.logDebug(TAG, "file deleted? " + externFileDeleted
                    + "; Intern not exists.");
        }
    }

    /**
     * Returns true when either copy exists, in app storage or in the internal files directory,
     * which are the two paths deleteOldConfig removes.
     */
    private static boolean hasOldConfig() {
        String path = SipService.getContext().getFilesDir().getAbsolutePath() + File.separator;
        File internalConfig = new File(path + "config.xml");
        File oldConfig = new File(SDCardHandler.getAppStoragePath() + "config.xml");
        FileLogger.logDebug(TAG, "config.exists(? " + oldConfig.exists()
                + "; internalConfig.exists()? " + internalConfig.exists());
        return (oldConfig.exists() || internalConfig.exists());
    }

}
