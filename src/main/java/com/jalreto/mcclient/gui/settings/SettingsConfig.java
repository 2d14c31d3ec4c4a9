package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.io.File;
import java.io.InputStream;

/**
 * These are static helpers over named SharedPreferences files. Each setter writes one key to one
 * file and commits it immediately. Each file-name constant below is both the SharedPreferences
 * name and the base of the "<name>.xml" file handled by loadFile, factoryReset and delete.
 * Renaming a constant therefore detaches it from data already stored.
 */
public final class SettingsConfig {
    // File name
    public static final String mainSettings = "MainSettings";
    public static final String sipSettings = "SipSettings";
    public static final String fmcNumberSettings = "FMCNumberSettings";
    public static final String networkSettings = "NetworkSettings";
    public static final String miscSettings = "MiscSettings";
    public static final String lcrSettings = "LcrSettings";
    public static final String handoverSettings = "HandoverSettings";
    public static final String licensingSettings = "LicensingSettings";
    public static final String imSettings = "IMSettings";
    public static final String ralvinixSettings = "RalvinixSettings";
    public static final String extraSettings = "ExtraSettings";
    public static final String configUpdateSetting = "ConfigUpdateSetting";
    public static final String forwardingStatusSettings = "ForwardingStatusSettings";
    public static final String dndStatusSettings = "DNDStatusSettings";
    public static final String contactsSettings = "ContactsSettings";

    public static final String configUtilTag = "ConfigUtil";

    /*********************** set RalvinixSettings value ***************/

    /**
     * set value of MtcNumber to FMC settings
     *
     * @param mtcNumber String
     */
    public static void setMtcNumber(Context context, String mtcNumber) {
        String fileName = SettingsConfig.fmcNumberSettings;
        String param = "mtc_number";
        // putString commits synchronously, so the value is already persisted when the sync thread
        // starts. Reordering these two lines would let the thread read the old number.
        putString(context, fileName, param, mtcNumber);
        new ContactsSyncThread(context).start();
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param usercallNumber String
     */
    public static void setUserCallNumber(Context context, String usercallNumber) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String uscallnumParam = "ralvinix_settings_usercallnumber_settings";
        putString(context, ralvinixSettings, uscallnumParam, usercallNumber);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param pin String
     */
    public static void setPin(Context context, String pin) {
        String param = "ralvinix_settings_pin_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, pin);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param pbxNumber String
     */
    public static void setPbxDialingInNumber(Context context, String pbxNumber) {
        String param = "ralvinix_settings_pbxdialinginnumber_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, pbxNumber);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param voiceNum String
     */
    public static void setVoicemailNumber(Context context, String voiceNum) {
        String param = "ralvinix_settings_voicemailnumber_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, voiceNum);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param takenum String
     */
    public static void setRalvinixTakeNumber(Context context, String takenum) {
        String param = "ralvinix_settings_takenumber_settings";
        String ralvinixMcConfig = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixMcConfig, param, takenum);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param mwiClip String
     */
    public static void setMwiClip(Context context, String mwiClip) {
        String param = "ralvinix_settings_mwiclip_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, mwiClip);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param mtc String
     */
    public static void setRalvinixMtcNumber(Context context, String mtc) {
        String param = "ralvinix_settings_mtcnumber_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, mtc);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param digits String
     */
    public static void setPbxExchangeAccessCode(Context context, String digits) {
        String param = "ralvinix_settings_pbxexchangeaccessbuisneddcode_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, digits);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param digits String
     */
    public static void setPbxInternationalAccessCode(Context context, String digits) {
        String param = "ralvinix_settings_pbxinternationalaccesscode_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, digits);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param code String
     */
    public static void setPbxAccessCode(Context context, String code) {
        String param = "ralvinix_settings_identification_clip_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, code);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setExtendedDtmf(Context context, String value) {
        String param = "ralvinix_settings_extendeddtmf_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param delay String
     */
    public static void setDtmfDelay(Context context, String delay) {
        String param = "ralvinix_settings_dtmfdelay_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, delay);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param versionPbx String
     */
    public static void setPbxVersion(Context context, String versionPbx) {
        String param = "ralvinix_settings_pbxversion_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, versionPbx);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param guardNumber String
     */
    public static void setRalvinixAlarmNumber(Context context, String guardNumber) {
        String param = "ralvinix_settings_alarmnumber_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, guardNumber);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param hideset String
     */
    public static void setHideSettings(Context context, String hideset) {
        String param = "ralvinix_settings_hidesettings_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, hideset);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setHideFeature(Context context, String value) {
        String param = "ralvinix_settings_hidefeature_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param externalLen String
     */
    public static void setMinimumExternalLength(Context context, String externalLen) {
        String param = "ralvinix_settings_minimumexternallength_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, externalLen);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param period String
     */
    public static void setKeypadAutolockPeriod(Context context, String period) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_keypad_autolock_period_settings";
        putString(context, ralvinixSettings, param, period);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param ffnumber String
     */
    public static void setFastForwardNumber(Context context, String ffnumber) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_fastforwardnumber_settings";
        putString(context, ralvinixSettings, param, ffnumber);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param yesno String
     */
    public static void setAdditionalConfigToDefault(Context context, String yesno) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_set_additional_config_to_default";
        putString(context, ralvinixSettings, param, yesno);
    }

    /**
     * set the calling number in the RalvinixSettings file or, otherwise, in the MiscSettings file
     *
     * @param calling_number String
     */
    public static void setCallingNumber(Context context, String calling_number) {
        // The branch picks a different file and a different key. Anything that reads the calling
        // number back must branch on StringUtils.isRalvinixProfile() the same way, or it will read
        // the other file.
        if (StringUtils.isRalvinixProfile()) {
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            String param = "ralvinix_settings_mcconfig_calling_number_settings";
            putString(context, ralvinixSettings, param, calling_number);
        } else {
            String ralvinixSettings = SettingsConfig.miscSettings;
            String param = "calling_number";
            putString(context, ralvinixSettings, param, calling_number);
        }
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setCbServerHost(Context context, String value) {
        String param = "ralvinix_settings_mcconfig_cbserverhost_settings";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setCbServerPort(Context context, String value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_mcconfig_cbserverport_settings";
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setRalvinixLcrServerHost(Context context, String value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_mcconfig_lcrserverhost_settings";
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setRalvinixLcrServerPort(Context context, String value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_mcconfig_lcrserverport_settings";
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param interval String
     */
    public static void setRalvinixLcrDownloadInterval(Context context, String interval) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_mcconfig_lcr_download_interval_settings";
        putString(context, ralvinixSettings, param, interval);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param ecn String
     */
    public static void setEcnNumber(Context context, String ecn) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_mcconfig_ecn_number_settings";
        putString(context, ralvinixSettings, param, ecn);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setRalvinixDownload(Context context, String value) {
        String param = "ralvinix_download";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setConfigUrl(Context context, String value) {
        String param = "ralvinix_config_url";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value String
     */
    public static void setRalvinixLicenseKey(Context context, String value) {
        String param = "ralvinix_license_key";
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * @param value String
     */
    public static void setSim(Context context, String value) {
        if (StringUtils.isRalvinixProfile()) {
            String param = "sim";
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            putString(context, ralvinixSettings, param, value);
        } else {
            String param = "sim";
            String extraSettings = SettingsConfig.extraSettings;
            // Only the useRalvinixSettings branch writes through the given context. This branch
            // always writes through SipService.getInstance() and ignores context.
            putString(SipService.getInstance(), extraSettings, param, value);
        }
    }

    /**
     * set the value of setRalvinixDialMode to the given entry in the RalvinixSettings file.
     *
     * @param value int
     */
    public static void setRalvinixDialMode(Context context, int value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_dialmode_settings";
        // The int is stored as decimal text so that getIntValue and getNumericListValue, which
        // read strings, can read it.
        putString(context, ralvinixSettings, param, String.valueOf(value));
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value boolean
     */
    public static void setAutoLogin(Context context, boolean value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_autologin_settings";
        putBoolean(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value boolean
     */
    public static void setRalvinixOperatorSupportDialing(Context context, boolean value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_mcconfig_operator_supp_dialing_settings";
        putBoolean(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value boolean
     */
    public static void setTravelSim(Context context, boolean value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_travelsim_settings";
        putBoolean(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value boolean
     */
    public static void setRalvinixAutostart(Context context, boolean value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_autostart_settings";
        putBoolean(context, ralvinixSettings, param, value);
    }

    /**
     * set the given entry in the RalvinixSettings file with the given value
     *
     * @param value boolean
     */
    public static void setRalvinixCustomizedFeature(Context context, boolean value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_customized_feature";
        putBoolean(context, ralvinixSettings, param, value);
    }

    public static void setTakeNumber(Context context, String value) {
        // In the useRalvinixSettings branch this writes the same file and key as
        // setRalvinixTakeNumber.
        if (StringUtils.isRalvinixProfile()) {
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            String param = "ralvinix_settings_takenumber_settings";

            putString(context, ralvinixSettings, param, value);
        } else {
            String ralvinixSettings = SettingsConfig.miscSettings;
            String param = "take_number";
            putString(context, ralvinixSettings, param, value);
        }
    }

    public static void setCustomizedFeatureFile(Context context, boolean yesno) {
        // In the useRalvinixSettings branch this delegates to setRalvinixCustomizedFeature, so both
        // write the same key.
        if (StringUtils.isRalvinixProfile()) {
            setRalvinixCustomizedFeature(context, yesno);
        } else {
            String ralvinixSettings = SettingsConfig.miscSettings;
            String param = "customized_feature_file";
            putBoolean(context, ralvinixSettings, param, yesno);
        }
    }

    public static void setAlarmNumber(Context context, String value) {
        // In the useRalvinixSettings branch this writes the same file and key as
        // setRalvinixAlarmNumber.
        if (StringUtils.isRalvinixProfile()) {
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            String param = "ralvinix_settings_alarmnumber_settings";

            putString(context, ralvinixSettings, param, value);
        } else {
            String ralvinixSettings = SettingsConfig.miscSettings;
            String param = "alarm_number";
            putString(context, ralvinixSettings, param, value);
        }
    }

    /*********************** set MiscSettings value ***************/

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param prefix String
     */
    public static void setAnonymousCallPrefix(Context context, String prefix) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramAnonCall = "anonymous_call_prefix";
        putString(context, miscSettings, paramAnonCall, prefix);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param replacement String
     */
    public static void setPlusReplacement(Context context, String replacement) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramPlusRep = "plus_replacement";
        putString(context, miscSettings, paramPlusRep, replacement);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setAudioSeparation(Context context, boolean value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramUseBluetooth = "audio_separation";
        putBoolean(context, miscSettings, paramUseBluetooth, value);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value boolean
     */
    private static void setProximitySensor(Context context, boolean value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramProximitySensor = "settings_proximity_sensor";
        putBoolean(context, miscSettings, paramProximitySensor, value);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param clipLog boolean
     */
    private static void setClipLog(Context context, boolean clipLog) {
        String miscSettings = SettingsConfig.miscSettings;
        String PARAM_CLIP_LOG = "clip_log";
        putBoolean(context, miscSettings, PARAM_CLIP_LOG, clipLog);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setEnergySaving(Context context, boolean value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramHideSettingsInCall = "settings_energy_saving";
        putBoolean(context, miscSettings, paramHideSettingsInCall, value);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setOperatorSupportDialing(Context context, boolean value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramUserIcs = "settings_operator_surpport_dialing";
        putBoolean(context, miscSettings, paramUserIcs, value);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setAutostart(Context context, boolean value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramAutostart = "settings_autostart";
        putBoolean(context, miscSettings, paramAutostart, value);
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value int
     */
    public static void setLogLevel(Context context, int value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramLogLevel = "settings_log_level";
        // Stored as text so it can be read with getIntValue or resolved through
        // getNumericListValue.
        putString(context, miscSettings, paramLogLevel, String.valueOf(value));
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value String
     */
    public static void setJitterBuffer(Context context, String value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramJitterBuf = "settings_jitter_buffer";
        int jitterBuffValue;
        try {
            jitterBuffValue = Integer.parseInt(value);
            // Only a positive integer is stored, and it is kept as the original text, so "0150" is
            // stored as "0150". Zero or a negative number, such as "-5", stores the default "120"
            // instead.
            if (jitterBuffValue > 0)
                putString(context, miscSettings, paramJitterBuf, value);
            else {
                String jitterBufDefault = String.valueOf(120);
                putString(context, miscSettings, paramJitterBuf, jitterBufDefault);
            }
        } catch (Exception ex) {
            // Text that is not an int, such as "abc", "12.5" or null, is only logged. The value
            // already stored under settings_jitter_buffer is kept.
            StringUtils.logException(configUtilTag, ex);
        }
    }

    /**
     * sets the given entry in the MiscSettings file with the given value.
     *
     * @param value String
     */
    public static void setMaxNumberLength(Context context, String value) {
        String miscSettings = SettingsConfig.miscSettings;
        String PARAM_NUMBER_LENGTH = "max_number_length";
        putString(context, miscSettings, PARAM_NUMBER_LENGTH, value);
    }

    /**
     * The entry belongs to the category: FMCNumberSettings
     *
     * @param value String
     */
    public static void setCallReverseNumber(Context context, String value) {
        String param = "call_reverse_number";
        String fNumberSettings = SettingsConfig.fmcNumberSettings;
        putString(context, fNumberSettings, param, value);
    }

    /**
     * The entry belongs to the category: FMCNumberSettings
     *
     * @param value String
     */
    public static void setSimSwitchNumber(Context context, String value) {
        String param = "sim_switch_number";
        String ralvinixSettings = SettingsConfig.fmcNumberSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * The entry belongs to the category: FMCNumberSettings
     *
     * @param value String
     */
    private static void setExceptionNumbers(Context context, String value) {
        String param = "exception_numbers";
        String fNumberSettings = SettingsConfig.fmcNumberSettings;
        putString(context, fNumberSettings, param, value);
    }

    /**
     * The entry belongs to the category: RalvinixSettings or ExtraSettings
     *
     * @param value String
     */
    private static void setHomeSim(Context context, String value) {
        if (StringUtils.isRalvinixProfile()) {
            String param = "home_sim";
            String extraSettings = SettingsConfig.ralvinixSettings;
            putString(context, extraSettings, param, value);
        } else {
            String param = "home_sim";
            String extraSettings = SettingsConfig.extraSettings;
            // As in setSim, the extraSettings branch writes through SipService.getInstance()
            // rather than the given context.
            putString(SipService.getInstance(), extraSettings, param, value);
        }
    }

    /**
     * The entry belongs to the category: MiscSettings
     *
     * @param value boolean
     */
    public static void setCallReverseEnabled(Context context, boolean value) {
        String miscSettings = SettingsConfig.miscSettings;
        String paramCallreverseEnabled = "call_reverse_enabled";
        putBoolean(context, miscSettings, paramCallreverseEnabled, value);
    }

    /**
     * The entry belongs to the category: FMCNumberSettings
     *
     * @param value String
     */
    public static void setVoiceMailNumber(Context context, String value) {
        String param = "voice_mail_number";
        String ralvinixSettings = SettingsConfig.fmcNumberSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /**
     * The entry belongs to the category: MiscSettings
     *
     * @param value String
     */
    public static void setFeatureAccessNumber(Context context, String value) {
        String param = "feature_access_number";
        String ralvinixSettings = SettingsConfig.miscSettings;
        putString(context, ralvinixSettings, param, value);
    }

    /*********************** set NetworkSettings value ********************/

    /**
     * sets the given entry in the NetworkSettings file with the given value.
     *
     * @param voip3g boolean
     */
    public static void setVoipOver3g(Context context, boolean voip3g) {
        String networkSettings = SettingsConfig.networkSettings;
        String paramvoip3g = "settings_voip_3g";
        putBoolean(context, networkSettings, paramvoip3g, voip3g);
    }

    /**
     * sets the given entry in the NetworkSettings file with the given value.
     *
     * @param value int
     */
    public static void setCellularSettings(Context context, int value) {
        String networkSettings = SettingsConfig.networkSettings;
        String paramvoip3g = "settings_cellular_settings";
        putString(context, networkSettings, paramvoip3g, String.valueOf(value));
    }

    /**
     * The entry belongs to the category: FMCNumberSettings
     *
     * @param value String
     */
    public static void setDeskPhone(Context context, String value) {
        String param = "desk_phone";
        String fNumberSettings = SettingsConfig.fmcNumberSettings;
        putString(context, fNumberSettings, param, value);
    }

    /**
     * The entry belongs to the category: FMCNumberSettings
     *
     * @param value String
     */
    public static void setImsWlan(Context context, String value) {
        String param = "ims_wlan";
        String fNumberSettings = SettingsConfig.fmcNumberSettings;
        putString(context, fNumberSettings, param, value);
    }

    /**
     * The entry belongs to the category: FMCNumberSettings
     *
     * @param value String
     */
    public static void setCallThroughNumber(Context context, String value) {
        String param = "call_through_number";
        String fNumberSettings = SettingsConfig.fmcNumberSettings;
        putString(context, fNumberSettings, param, value);
    }

    /*********************** set HandoverSettings value ***************/

    /**
     * sets the given entry in the HandoverSettings file with the given value.
     *
     * @param value boolean
     */

    public static void setAutoHandover(Context context, boolean value) {
        String handoverSettings = SettingsConfig.handoverSettings;
        String param = "auto_handover";
        putBoolean(context, handoverSettings, param, value);
    }

    /**
     * sets the given entry in the HandoverSettings file with the given value.
     *
     * @param value String
     */
    public static void setAlpha(Context context, String value) {
        String handoverSettings = SettingsConfig.handoverSettings;
        String param = "alpha";
        putString(context, handoverSettings, param, value);
    }

    /**
     * resets the server recommended handover entry in the HandoverSettings file to false.
     *
     * @param context Context
     */
    public static void resetServerRecommendHandover(Context context) {
        String handoverSettings = SettingsConfig.handoverSettings;
        String serverRecommendHandover = "server_recommend_handover";
        // The entry is always set to false. There is no matching setter for true in this class.
        putBoolean(context, handoverSettings, serverRecommendHandover, false);
    }

    /**
     * sets the given entry in the HandoverSettings file with the given value.
     *
     * @param value String
     */
    public static void setWeakWifi(Context context, String value) {
        String handoverSettings = SettingsConfig.handoverSettings;
        String param = "weak_wifi";
        // The input's sign is dropped and the result is stored negated, so "70" and "-70" both
        // become "-70.0". A magnitude of 3 or less becomes 80, so "2" is stored as "-80.0". Text
        // that Double.parseDouble rejects throws to the caller, and nothing is written.
        double wifiVal = Math.abs(Double.parseDouble(value));
        if (wifiVal <= 3.0)
            wifiVal = 80.0;
        String entryValue = String.valueOf(-wifiVal);
        putString(context, handoverSettings, param, entryValue);
    }

    /**
     * sets the given entry in the HandoverSettings file with the given value.
     *
     * @param value String
     */
    public static void setStrongWifi(Context context, String value) {
        String handoverSettings = SettingsConfig.handoverSettings;
        String param = "strong_wifi";
        double wiFiVal;
        try {
            // Text that cannot be parsed falls back to 75, which is stored as "-75.0". The range
            // check below still applies to the fallback.
            wiFiVal = Math.abs(Double.parseDouble(value));
        } catch (Exception ex) {
            StringUtils.logException(configUtilTag, ex);

            wiFiVal = 75.0;
        }
        // A magnitude of 3 or less, including "0", is replaced by 80 and stored as "-80.0".
        if (wiFiVal <= 3.0)
            wiFiVal = 80;
        // The value is stored negated whatever the input's sign. For example, "60" and "-60" both
        // give "-60.0".
        String entryValue = String.valueOf(-wiFiVal);

        putString(context, handoverSettings, param, entryValue);
    }

    /*********************** set LcrSettings value ********************/

    /**
     * sets the given entry in the LcrSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setLcrEnabled(Context context, boolean value) {
        // In the useRalvinixSettings branch this writes the same key as setRalvinixLcrSettings.
        if (StringUtils.isRalvinixProfile()) {
            String param = "ralvinix_settings_mcconfig_lcr_settings";
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            putBoolean(context, ralvinixSettings, param, value);
        } else {
            String lcrSettings = SettingsConfig.lcrSettings;
            String paramLcrEnabled = "lcr_enabled";
            putBoolean(context, lcrSettings, paramLcrEnabled, value);
        }
    }

    public static void setRalvinixLcrSettings(Context context, boolean value) {
        String ralvinixSettings = SettingsConfig.ralvinixSettings;
        String param = "ralvinix_settings_mcconfig_lcr_settings";
        putBoolean(context, ralvinixSettings, param, value);
    }

    /**
     * sets the given entry in the LcrSettings file with the given value.
     *
     * @param value String
     */
    public static void setLcrServerHost(Context context, String value) {
        // In the useRalvinixSettings branch this writes the same key as setRalvinixLcrServerHost.
        if (StringUtils.isRalvinixProfile()) {
            String param = "ralvinix_settings_mcconfig_lcrserverhost_settings";
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            putString(context, ralvinixSettings, param, value);
        } else {
            String lcrSettings = SettingsConfig.lcrSettings;
            String paramLcrServerHost = "lcr_server_host";
            putString(context, lcrSettings, paramLcrServerHost, value);
        }
    }

    /**
     * sets the given entry in the LcrSettings file with the given value.
     *
     * @param value String
     */
    public static void setLcrServerPort(Context context, String value) {
        // In the useRalvinixSettings branch this writes the same key as setRalvinixLcrServerPort.
        if (StringUtils.isRalvinixProfile()) {
            String param = "ralvinix_settings_mcconfig_lcrserverport_settings";
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            putString(context, ralvinixSettings, param, value);
        } else {
            String lcrSettings = SettingsConfig.lcrSettings;
            String paramLcrServerPort = "lcr_server_port";
            putString(context, lcrSettings, paramLcrServerPort, value);
        }
    }

    /**
     * sets the given entry in the LcrSettings file with the given value.
     *
     * @param value String
     */
    public static void setLcrDownloadInterval(Context context, String value) {
        // In the useRalvinixSettings branch this writes the same key as
        // setRalvinixLcrDownloadInterval.
        if (StringUtils.isRalvinixProfile()) {
            String param = "ralvinix_settings_mcconfig_lcr_download_interval_settings";
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            putString(context, ralvinixSettings, param, value);
        } else {
            String lcrSettings = SettingsConfig.lcrSettings;
            String paramLcrDownloadInterval = "lcr_download_interval";
            putString(context, lcrSettings, paramLcrDownloadInterval, value);
        }
    }

    public static void setLcrDownloadSucceed(Context context, boolean downloadSucceed) {
        // The file and the key name both depend on the mode. Readers must use the same branch to
        // see this flag.
        if (StringUtils.isRalvinixProfile()) {
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            String extraPram = "ralvinix_lcr_download_succeed";
            putBoolean(context, ralvinixSettings, extraPram, downloadSucceed);

        } else {
            String extraSettings = SettingsConfig.extraSettings;
            String extraPram = "lcr_download_success";
            putBoolean(context, extraSettings, extraPram, downloadSucceed);
        }
    }

    /*********************** set ExtraSettings value ********************/

    public static void setFeatureFileDownloadSucceed(Context context, boolean value) {
        // The file and the key name both depend on the mode, as in setLcrDownloadSucceed.
        if (StringUtils.isRalvinixProfile()) {
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            String extraParam = "ralvinix_feature_file_download_succeed";
            putBoolean(context, ralvinixSettings, extraParam, value);
        } else {
            String extraSettings = SettingsConfig.extraSettings;
            String extraParam = "feature_file_download_success";
            putBoolean(context, extraSettings, extraParam, value);
        }
    }

    /*********************** set LicensingSettings value ********************/

    /**
     * sets the given entry in the LicensingSettings file with the given value.
     *
     * @param value String
     */
    public static void setExpire(Context context, String value) {
        String licensingSettings = SettingsConfig.licensingSettings;
        String licenseExpire = "expire";
        putString(context, licensingSettings, licenseExpire, value);
    }

    /**
     * sets the given entry in the LicensingSettings file with the given value.
     *
     * @param value long
     */
    public static void setLicenseInstall(Context context, long value) {
        String licensingSettings = SettingsConfig.licensingSettings;
        String licenseInstall = "install";
        // The long is stored as decimal text. A value outside the int range cannot be read back
        // through getIntValue, which would give 0.
        putString(context, licensingSettings, licenseInstall, String.valueOf(value));
    }

    /**
     * sets the given entry in the LicensingSettings file with the given value.
     *
     * @param value String
     */
    public static void setLicenseKey(Context context, String value) {
        String licensingSettings = SettingsConfig.licensingSettings;
        String licenseKey = "license_key";
        putString(context, licensingSettings, licenseKey, value);
    }

    /**
     * sets the given entry in the LicensingSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setServerBasedLicensing(Context context, boolean value) {
        // Any exception from the write is logged and swallowed, so the caller cannot tell whether
        // the value was stored.
        try {
            String licensingSettings = SettingsConfig.licensingSettings;
            String licenseKey = "server_based_licensing";
            putBoolean(context, licensingSettings, licenseKey, value);
        } catch (Exception ex) {
            StringUtils.logException(configUtilTag, ex);
        }
    }

    /**
     * sets the given entry in the LicensingSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setLicenseHeaderNeeded(Context context, boolean value) {
        String licensingSettings = SettingsConfig.licensingSettings;
        String licenseHeaderNeeded = "license_header_needed";
        putBoolean(context, licensingSettings, licenseHeaderNeeded, value);
    }

    /*********************** set IMSettings value ********************/

    /**
     * sets the given entry in the IMSettings file with the given value.
     *
     * @param value boolean
     */
    public static void setImSettings(boolean value) {
        String imSettings = SettingsConfig.imSettings;
        String param = "settings_im";
        // There is no context parameter. The value is written through SipService.getInstance(), so
        // the service instance is needed at call time.
        putBoolean(SipService.getInstance(), imSettings, param, value);
    }

    /**
     * sets the given entry in the IMSettings file with the given value.
     *
     * @param value String
     */
    public static void setImHost(String value) {
        String param = "im_host";
        String imSettings = SettingsConfig.imSettings;
        // The value is written through SipService.getInstance(), as in setImSettings.
        putString(SipService.getInstance(), imSettings, param, value);
    }

    /**
     * sets the given entry in the IMSettings file with the given value.
     *
     * @param value String
     */
    private static void setLastImStatus(Context context, String value) {
        String param = "last_im_status";
        String imSettings = SettingsConfig.imSettings;
        putString(context, imSettings, param, value);
    }

    /*********************** set SipSettings value ********************/

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value String
     */
    public static void setRegistrar(Context context, String value) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramIpaddress = "registrar";
        putString(context, sipSettings, paramIpaddress, value);
    }

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value String
     */
    public static void setPort(Context context, String value) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramPort = "port";
        putString(context, sipSettings, paramPort, value);
    }

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value String
     */
    public static void setVoipCodec(Context context, String value) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramVoipCodec = "pref_voip_codec";
        putString(context, sipSettings, paramVoipCodec, value);
    }

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value String
     */
    public static void setUsername(Context context, String value) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramUsername = "username";
        putString(context, sipSettings, paramUsername, value);
    }

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value String
     */
    public static void setPassword(Context context, String value) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramPassword = "password";
        putString(context, sipSettings, paramPassword, value);
    }

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value String
     */
    public static void setMicVolume(Context context, String value) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramMicVolume = "mic_volumn";
        putString(context, sipSettings, paramMicVolume, value);
    }

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value String
     */
    public static void setProtocols(Context context, String value) {
        // Only "TCP" or "UDP" are accepted, in any letter case, and they are stored exactly as
        // given, so "tcp" stays lowercase. Any other value, including null, is silently ignored
        // and the old protocol is kept.
        if ("TCP".equalsIgnoreCase(value) || "UDP".equalsIgnoreCase(value)) {
            String sipSettings = SettingsConfig.sipSettings;
            String paramProtocols = "protocols";
            putString(context, sipSettings, paramProtocols, value);
        }
    }

    /**
     * sets the given entry in the SipSettings file with the given value.
     *
     * @param value boolean
     */
    private static void setEchoCancellation(Context context, boolean value) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramAecEnabled = "echo_cancellation";
        putBoolean(context, sipSettings, paramAecEnabled, value);
    }

    /*********************** set MainSettings value ********************/

    /**
     * sets the given entry in the MainSettings file with the given value.
     *
     * @param value int
     */
    public static void setDialMode(Context context, int value) {
        String mainSettings = SettingsConfig.mainSettings;
        String paramPreferredMobileConnection = "settings_dial_mode";
        // Stored as text, like the other int settings, so that the string-based readers can read
        // it.
        putString(context, mainSettings, paramPreferredMobileConnection, String.valueOf(value));
    }

    /**
     * sets the given entry in the MainSettings file with the given value.
     *
     * @param value int
     */
    public static void setNetworkMode(Context context, int value) {
        String mainSettings = SettingsConfig.mainSettings;
        String paramPreferredMobileConnection = "settings_network_mode";
        putString(context, mainSettings, paramPreferredMobileConnection, String.valueOf(value));
    }

    /**
     * Loads the config file with the given name. A missing file is restored from the other copy or loaded with the
     * default values.
     */
    public static void loadFile(String filename) {
        FileLogger.logDebug(configUtilTag, "loadFile: " + filename);

        // Both paths are built from the same file name plus ".xml". Only their location differs.
        File intern = new File(StringUtils.getInternalPath(filename + ".xml"));
        File extern = new File(StringUtils.getExternalPath(filename + ".xml"));

        // The internal copy is the primary one and the external copy mirrors it. Only a missing
        // file is created. When both files exist nothing is copied, even if their contents differ.
        // Existing settings are never overwritten here.
        if (!intern.exists() && !extern.exists()) {
            FileLogger.logDebug(configUtilTag, "loadFile: !intern.exists() && !extern.exists()");

            // With neither copy present, both are written from the same raw default. Each write
            // stands alone, so a failure in one does not stop the other.
            loadDefaultConfig(filename, intern);
            loadDefaultConfig(filename, extern);

            // Settings2.settingsFound is cleared only when the main settings file had to be
            // created from defaults. A missing copy of any other file leaves the flag alone.
            if (mainSettings.equalsIgnoreCase(filename))
                Settings2.settingsFound = false;
        } else if (extern.exists() && !intern.exists()) {
            FileLogger.logDebug(configUtilTag, "loadFile: extern.exists() && !intern.exists()");

            // If there are files on the external sd card but not on the
            // internal sd card, we will save it to the internal sd card.
            boolean success = StringUtils.copyFile(extern, intern);

            // If copying from the external copy fails, only the internal copy is rebuilt from
            // defaults. The external file keeps its content and is not copied again on this call.
            if (!success)
                loadDefaultConfig(filename, intern);
        } else if (intern.exists() && !extern.exists()) {
            // The result of the copy to the external location is ignored. A failed copy leaves the
            // internal file in use and the external one missing until the next load.
            FileLogger.logDebug(configUtilTag, "loadFile: intern.exists() && !extern.exists()");

            // Update external sd card
            StringUtils.copyFile(intern, extern);
        } else {
            FileLogger.logDebug(configUtilTag, "loadFile: else");

        }
    }

    /**
     * The raw resource is read through SipService.getInstance() rather than a passed context. Any
     * failure, such as an unknown name or no resources, is logged, and destFile is then left
     * unwritten.
     */
    private static void loadDefaultConfig(String filename, File destFile) {
        FileLogger.logDebug(configUtilTag, "load Default Config...." + filename);
        try {
            int settingRawId;

            // Chooses the raw default resource by comparing the file name case-insensitively. The
            // miscSettings file has two defaults, picked by StringUtils.isAmcPlus(). A name not in
            // the chain yields -1. openRawResource then throws, the exception is logged below, and
            // destFile is not written. This chain must stay in step with getDefaultRawResource.
            settingRawId = mainSettings.equalsIgnoreCase(filename) ? R.raw.default_main_settings
                    : sipSettings.equalsIgnoreCase(filename) ? R.raw.default_sip_settings
                            : fmcNumberSettings.equalsIgnoreCase(filename) ? R.raw.default_fmc_number_settings
                                    : networkSettings.equalsIgnoreCase(filename) ? R.raw.default_network_settings
                                            : miscSettings.equalsIgnoreCase(filename) ? (StringUtils.isAmcPlus()) ? R.raw.default_amcplus_misc_settings
                                                    : R.raw.default_misc_settings : lcrSettings.equalsIgnoreCase(filename) ? R.raw.default_lcr_settings
                                            : handoverSettings.equalsIgnoreCase(filename) ? R.raw.default_handover_settings
                                                    : licensingSettings.equalsIgnoreCase(filename) ? R.raw.default_licensing_settings
                                                            : ralvinixSettings.equalsIgnoreCase(filename) ? R.raw.default_ralvinix_settings
                                                                    : extraSettings.equalsIgnoreCase(filename) ? R.raw.default_extra_settings
                                                                            : configUpdateSetting.equalsIgnoreCase(filename) ? R.raw.default_config_update
                                                                                    : forwardingStatusSettings.equalsIgnoreCase(filename) ? R.raw.default_forwarding_status
                                                                                            : dndStatusSettings.equalsIgnoreCase(filename) ? R.raw.default_dnd_status
                                                                                                    : contactsSettings.equalsIgnoreCase(filename) ? R.raw.default_contacts_settings
                                                                                                            : imSettings.equalsIgnoreCase(filename) ? R.raw.default_im_settings : -1;

            // Open raw file
            InputStream inputStream = SipService
                    .getInstance()
                    .getResources()
                    .openRawResource(
                             settingRawId);

            FileLogger.logDebug(configUtilTag, "Is inputStream null? " + (inputStream == null));

            // This writes the raw default file content to destFile as-is. It is not a merge with
            // any existing content.
            StringUtils.writeToFile(inputStream, destFile);

        } catch (Exception e) {
            StringUtils.logException(configUtilTag, e);
        }
    }

    /**
     * The entry belongs to the category: RalvinixSettings or ExtraSettings.
     *
     * @param value String
     */
    public static void setLastOtaDownload(Context context, String value) {
        // This must mirror getLastOtaDownload, which reads the same file and key in each mode.
        if (StringUtils.isRalvinixProfile()) {
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            String extraParam = "ralvinix_last_ota_download";
            putString(context, ralvinixSettings, extraParam, value);
        } else {
            String extraSettings = SettingsConfig.extraSettings;
            String extraParam = "last_ota_download";
            putString(context, extraSettings, extraParam, value);
        }
    }

    public static void setOtaUrl(Context context, String value) {
        String param = "ota_url";
        String miscSettings = SettingsConfig.miscSettings;
        putString(context, miscSettings, param, value);
    }

    /**
     * The entry belongs to the category: MiscSettings
     *
     * @param value String
     */
    public static void setHttpsPort(Context context, String value) {
        String param = "https_port";
        String aastrfmSettings = SettingsConfig.miscSettings;
        putString(context, aastrfmSettings, param, value);
    }

    /**
     * copies the internal config file with the given name to the external location.
     *
     * @param filename config file name
     * @return boolean
     */
    public static boolean copyFile(String filename) {
        FileLogger.logDebug("copyFile", "filename:" + filename);
        // The result is the outcome of StringUtils.copyFile. isAllConfigPresent relies on it being
        // false when the copy fails.
        return StringUtils.copyFile(StringUtils.getInternalPath(filename + ".xml"), StringUtils.getExternalPath(filename + ".xml"));
    }

    /**
     * This function will return an integer value from a set of preferences.
     *
     * @param filename String (file name)
     * @param key      String
     * @return int
     */

    public static int getIntValue(Context context, String filename, String key) {

        int intValue = 0;

        try {
            // Ints are kept as decimal strings, which is why the int setters use String.valueOf. A
            // missing or empty key gives 0. Text that is not a plain base-10 int, such as "7.5", "
            // 7" or a number outside the int range, is logged and also gives 0.
            String value = context.getSharedPreferences(filename, Context.MODE_PRIVATE).getString(key, "");

            if (!StringUtils.isEmpty(value))
                intValue = Integer.parseInt(value, 10);
        } catch (Exception ex) {
            StringUtils.logException("getValue", ex);
        }

        return intValue;
    }

    /**
     * This function will return a String value from a set of preferences.
     *
     * @param filename String
     * @param key      String
     * @return String
     */
    public static String getStringValue(Context context, String filename, String key) {
        String value = "";
        try {
            // A missing key gives "". A key holding a non-String value makes getString throw,
            // which is caught here, so the result is "" as well.
            value = context.getSharedPreferences(filename, Context.MODE_PRIVATE).getString(key, "");
        } catch (Exception ex) {
            StringUtils.logException(configUtilTag, "Exception in getValue():", ex);
            value = "";
        }

        return value;
    }

    /**
     * This function will return a Boolean value from a set of preferences.
     *
     * @param filename String
     * @param key      String
     * @return boolean
     */
    public static boolean getBooleanValue(Context context, String filename, String key, boolean def) {
        boolean value = false;
        try {
            // def applies only when the key is absent. If reading fails, for example because the
            // key holds a String, the result is false regardless of def.
            value = context.getSharedPreferences(filename, Context.MODE_PRIVATE).getBoolean(key, def);
        } catch (Exception ex) {
            StringUtils.logException("getValue", ex);
        }

        return value;
    }

    public static String getLastOtaDownload(Context context) {
        // This reads the file and key that setLastOtaDownload writes in the same mode. A missing
        // value returns "".
        if (StringUtils.isRalvinixProfile()) {
            String ralvinixSettings = SettingsConfig.ralvinixSettings;
            String extraParam = "ralvinix_last_ota_download";
            return getStringValue(context, ralvinixSettings, extraParam);
        } else {
            String extraSettings = SettingsConfig.extraSettings;
            String extraParam = "last_ota_download";
            return getStringValue(context, extraSettings, extraParam);
        }
    }

    /**
     * This function will return the value at the stored index if the preference was defined as a List of Values in the
     * .xml file, otherwise the stored preference value itself
     *
     * @param filename          String
     * @param key               String
     * @param entryValuesArrays int
     * @return String
     */
    public static String getNumericListValue(Context context, String filename, String key, int entryValuesArrays) {
        // The resource lookup sits outside the try block, so an unknown array id throws to the
        // caller.
        String[] entryValues = context.getResources().getStringArray(entryValuesArrays);
        String result = null;

        try {
            result = context.getSharedPreferences(filename, Context.MODE_PRIVATE).getString(key, "");
            // A stored number is taken as an index into entryValues. With entries {"5060","5061"},
            // a stored "1" returns "5061". A key that is missing or empty returns "".
            if (!StringUtils.isEmpty(result))
                result = entryValues[Integer.parseInt(result)];
        } catch (NumberFormatException ex) {
            // A stored value that is not a number, such as "UDP", is returned unchanged.
            StringUtils
                    .logException(configUtilTag,
                            "Exception while trying to resolve preference to a numeric value, returning preference value itself instead",
                            ex);
        } catch (Exception ex) {
            // A number outside the array, such as "7" with two entries, is logged here and the raw
            // stored text "7" is returned. A value stored as a non-String type leaves result null.
            StringUtils.logException(configUtilTag, "Exception in getNumericListValueFromArray:", ex);
        }

        return result;
    }

    private static void putStringFromArray(Context context, String filename, String key, int entryArrays,
            int entryValuesArrays) {

        String[] values;

        values = context.getResources().getStringArray(entryArrays);

        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();

        // entryValuesArrays is an index into the entryArrays array, not a resource id. An index
        // outside the array throws ArrayIndexOutOfBoundsException to the caller before anything is
        // committed.
        editor.putString(key, values[entryValuesArrays]);
        editor.commit();

    }

    /**
     * This function will store a String value in a set of preferences.
     *
     * @param filename String
     * @param key      String
     * @param value    String
     */
    public static void putString(Context context, String filename, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();

        // Passing a null value removes the key, so later reads of it return their defaults, for
        // example "" from getStringValue.
        editor.putString(key, value);
        // commit() writes to disk synchronously before returning, so a value set here is visible
        // to any thread started afterwards. Its boolean result is ignored. Every setter commits
        // its own single key, so a batch of setters means one disk write per key.
        editor.commit();
    }

    /**
     * This function will store a boolean value in a set of preferences.
     *
     * @param filename String
     * @param key      String
     * @param value    boolean
     */
    public static void putBoolean(Context context, String filename, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();

        editor.putBoolean(key, value);
        // commit() is synchronous, and its result is ignored as in putString.
        editor.commit();
    }

    /**
     * This function will clear all files settings, and then load in the default preferences for each file.
     */
    public static void factoryResetAll() {
        // Each listed file is deleted in both locations and rewritten from its raw default.
        // configUpdateSetting is not in this list, so its content survives a reset.
        factoryReset(mainSettings);
        factoryReset(sipSettings);
        factoryReset(fmcNumberSettings);
        factoryReset(networkSettings);
        factoryReset(miscSettings);
        factoryReset(lcrSettings);
        factoryReset(handoverSettings);
        factoryReset(licensingSettings);
        factoryReset(extraSettings);
        factoryReset(forwardingStatusSettings);
        factoryReset(dndStatusSettings);
        factoryReset(ralvinixSettings);
        factoryReset(contactsSettings);
        factoryReset(imSettings);
    }

    /**
     * @param fileName factory reset file name
     */
    private static void factoryReset(String fileName) {
        FileLogger.logDebug(configUtilTag, "factoryReset: " + fileName);

        File intern = new File(StringUtils.getInternalPath(fileName + ".xml"));
        // These are the same two locations that loadFile reads, so a reset affects both copies.
        File extern = new File(StringUtils.getExternalPath(fileName + ".xml"));

        // The delete results are ignored. If a delete fails, the writes below go to the existing
        // file.
        if (intern.exists())
            intern.delete();

        if (extern.exists())
            extern.delete();

        // Defaults are written even when neither copy existed, so after a reset both locations
        // hold a file for every listed name.
        loadDefaultConfig(fileName, intern);
        loadDefaultConfig(fileName, extern);
        // The process keeps each preferences file in memory; opening it with MODE_MULTI_PROCESS
        // makes it read the rewritten file again, so the defaults are what the client now sees.
        StringUtils.getContext().getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
    }

    /**
     * @return boolean
     */
    private static boolean isEchoCancellation(Context context) {
        String sipSettings = SettingsConfig.sipSettings;
        String paramEchoCancellation = "echo_cancellation";

        // A missing key counts as enabled, because the default passed here is true.
        return getBooleanValue(context, sipSettings, paramEchoCancellation, true);
    }

    /**
     * @return boolean
     */
    private static boolean getBooleanDefaultFalse(Context context, String fileName, String key) {
        // A missing key counts as false.
        return getBooleanValue(context, fileName, key, false);
    }

    /**
     * This function will delete the config file with the given name.
     *
     * @param filename String
     */
    private static void delete(String filename) {

        FileLogger.logDebug(configUtilTag, "delete: " + filename);
        File intern = new File(StringUtils.getInternalPath(filename + ".xml"));
        File extern = new File(StringUtils.getExternalPath(filename + ".xml"));

        // The delete results are ignored. No defaults are written afterwards, so the next loadFile
        // recreates the file from its raw default.
        if (intern.exists())
            intern.delete();

        if (extern.exists())
            extern.delete();
    }

    /**
     * @param filename String
     * @return int
     */
    private static int getDefaultRawResource(String filename) {
        int settingRawId = 0;

        // This mapping must match the one in loadDefaultConfig. An unknown name gives -1.
        settingRawId = mainSettings.equalsIgnoreCase(filename) ? R.raw.default_main_settings
                : sipSettings.equalsIgnoreCase(filename) ? R.raw.default_sip_settings
                        : fmcNumberSettings.equalsIgnoreCase(filename) ? R.raw.default_fmc_number_settings
                                : networkSettings.equalsIgnoreCase(filename) ? R.raw.default_network_settings
                                        : miscSettings.equalsIgnoreCase(filename) ? (StringUtils.isAmcPlus()) ? R.raw.default_amcplus_misc_settings
                                                : R.raw.default_misc_settings : lcrSettings.equalsIgnoreCase(filename) ? R.raw.default_lcr_settings
                                        : handoverSettings.equalsIgnoreCase(filename) ? R.raw.default_handover_settings
                                                : licensingSettings.equalsIgnoreCase(filename) ? R.raw.default_licensing_settings
                                                        : ralvinixSettings.equalsIgnoreCase(filename) ? R.raw.default_ralvinix_settings
                                                                : extraSettings.equalsIgnoreCase(filename) ? R.raw.default_extra_settings
                                                                        : configUpdateSetting.equalsIgnoreCase(filename) ? R.raw.default_config_update
                                                                                : forwardingStatusSettings.equalsIgnoreCase(filename) ? R.raw.default_forwarding_status
                                                                                        : dndStatusSettings.equalsIgnoreCase(filename) ? R.raw.default_dnd_status
                                                                                                : contactsSettings.equalsIgnoreCase(filename) ? R.raw.default_contacts_settings
                                                                                                        : imSettings.equalsIgnoreCase(filename) ? R.raw.default_im_settings : -1;
        return settingRawId;
    }

    /**
     * copies all the needed config files to the external location
     *
     * @return boolean, true if all files were copied, false otherwise.
     */
    private static boolean isAllConfigPresent() {
        // In useRalvinixSettings mode only ralvinixSettings is copied. Otherwise the && chain
        // short-circuits, so the first failed copy stops the remaining files from being copied and
        // the result is false.
        if (StringUtils.isRalvinixProfile()) {
            return copyFile(ralvinixSettings);
        }

        return copyFile(mainSettings) && copyFile(sipSettings)
                && copyFile(fmcNumberSettings) && copyFile(networkSettings)
                && copyFile(miscSettings) && copyFile(lcrSettings)
                && copyFile(handoverSettings) && copyFile(licensingSettings)
                && copyFile(extraSettings) && copyFile(forwardingStatusSettings)
                && copyFile(dndStatusSettings) && copyFile(configUpdateSetting)
                && copyFile(contactsSettings) && copyFile(imSettings);
    }

    /**
     * reloads the config files, then applies the server settings
     */
    public static void clearSettings() {
        // In useRalvinixSettings mode only ralvinixSettings is ensured to exist and all other files
        // stay as they are. Otherwise ralvinixSettings is deleted first and every other file is
        // created from defaults only if it is missing. Existing values are kept in both cases.
        if (StringUtils.isRalvinixProfile()) {
            loadFile(ralvinixSettings);
        } else {
            delete(ralvinixSettings);

            loadFile(mainSettings);
            loadFile(sipSettings);
            loadFile(fmcNumberSettings);
            loadFile(networkSettings);
            loadFile(miscSettings);
            loadFile(lcrSettings);
            loadFile(handoverSettings);
            loadFile(licensingSettings);
            loadFile(extraSettings);
            loadFile(forwardingStatusSettings);
            loadFile(configUpdateSetting);
            loadFile(contactsSettings);
            loadFile(imSettings);
            loadFile(dndStatusSettings);
        }

        // The server host and port are applied after the files exist, so that the registrar and
        // port written here are not replaced by loadFile.
        applyServerSettings();
    }

    public static void applyServerSettings() {
        String host = Settings2.getRegistrarAddress();
        String port = Settings2.getSipPortValue();

        // The registrar is written only for a non-empty host, and the port only when both host and
        // port are non-empty. An empty host therefore leaves both stored values untouched, and an
        // empty port keeps the stored port.
        if (!StringUtils.isEmpty(host)) {
            setRegistrar(SipService.getInstance(), Settings2.getRegistrarAddress());

            if (!StringUtils.isEmpty(port)) {
                setPort(SipService.getInstance(), port);
                // This reads back the port that was just stored.
                getStringValue(SipService.getInstance(), sipSettings, "port");
                setPort(SipService.getInstance(), port);

                // The logged host and port come from Settings2.getSipRegistrar() and
                // Settings2.getSipPort(), not from the local host and port values.
                FileLogger.logInfo(configUtilTag, "Host: " + Settings2.getSipRegistrar() + "; " + "Port: " + Settings2.getSipPort());
            }
        }
    }
}
