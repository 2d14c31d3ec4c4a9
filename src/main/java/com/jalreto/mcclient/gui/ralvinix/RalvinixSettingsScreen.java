/*
 * Builds the Android preference screen for the Ralvinix settings, which are stored in the
 * "RalvinixSettings" preferences file and laid out by ralvinix_main_settings. onCreate binds each
 * preference by key. isSettingsValid then reads a numeric hide settings mask and, for each
 * preference, either enables it and shows its current value or disables it. That pass runs again
 * on reload and after every accepted change. onPreferenceChange saves the new value and starts
 * side effects such as the LCR table download, the feature download, autostart and the travel SIM
 * flag, and the options menu adds factory reset, OTA download, log level and, in one case, a
 * manual LCR download. The constructor and onDestroy keep a static reference to the live screen,
 * which self() hands out to static code.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.AboutInfo;
import com.jalreto.mcclient.gui.settings.BaseSettingActivity;
import com.jalreto.mcclient.gui.settings.ExceptionNumbers;
import com.jalreto.mcclient.gui.settings.MiscSettings;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.LcrTable;
import com.jalreto.util.StringUtils;

/**
 * This class represents the preference screen for
 * Ralvinix specific settings.
 *
 */
public class RalvinixSettingsScreen extends BaseSettingActivity
{
	// preference keys
	public static final String HIDE_SETTINGS_PREF_KEY =					"ralvinix_settings_hidesettings_settings";
	/**
	 * These strings are the keys in the RalvinixSettings preferences file and in the
	 * ralvinix_main_settings layout, because findPreference looks preferences up by the same key.
	 * Renaming one detaches the preference from its stored value.
	 */
	public static final String HIDE_FEATURE_PREF_KEY =					"ralvinix_settings_hidefeature_settings";
	public static final String MINIMUM_EXTERNAL_LENGTH_PREF_KEY =		"ralvinix_settings_minimumexternallength_settings";
	public static final String CUSTOMIZED_FEATURE_PREF_KEY =			"ralvinix_settings_customized_feature";
	public static final String DIAL_MODE_PREF_KEY =						"ralvinix_settings_dialmode_settings";
	public static final String FAST_FORWARD_NUMBER_PREF_KEY =			"ralvinix_settings_fastforwardnumber_settings";
	public static final String SET_ADDITIONAL_CONFIG_TO_DEFAULT_PREF_KEY = "ralvinix_settings_setadditionalconfigtodefault_settings";
	public static final String AUTO_START_PREF_KEY =					"ralvinix_settings_autostart_settings";
	public static final String MCCONFIG_LCR_PREF_KEY =					"ralvinix_settings_mcconfig_lcr_settings";
	public static final String MCCONFIG_CALLING_NUMBER_PREF_KEY =		"ralvinix_settings_mcconfig_calling_number_settings";
	public static final String MCCONFIG_CB_SERVER_HOST_PREF_KEY =		"ralvinix_settings_mcconfig_cbserverhost_settings";
	public static final String MCCONFIG_CB_SERVER_PORT_PREF_KEY =		"ralvinix_settings_mcconfig_cbserverport_settings";
	public static final String MCCONFIG_LCR_SERVER_HOST_PREF_KEY =		"ralvinix_settings_mcconfig_lcrserverhost_settings";
	public static final String MCCONFIG_LCR_SERVER_PORT_PREF_KEY =		"ralvinix_settings_mcconfig_lcrserverport_settings";
	public static final String MCCONFIG_OPERATOR_SUPP_DIALING_PREF_KEY ="ralvinix_settings_mcconfig_operator_supp_dialing_settings";
	public static final String MCCONFIG_ECN_NUMBER_PREF_KEY = 			"ralvinix_settings_mcconfig_ecn_number_settings";
	public static final String MCCONFIG_LCR_DOWNLOAD_INTERVAL_PREF_KEY ="ralvinix_settings_mcconfig_lcr_download_interval_settings";
	public static final String TRAVEL_SIM_PREF_KEY =					"ralvinix_settings_travelsim_settings";
	public static final String INTERNAL_EXTENSION_LENGTH_PREF_KEY =		"ralvinix_settings_internal_extension_length";
	public static final String TERMINATION_CHARACTER_PREF_KEY =			"ralvinix_settings_termination_character";
	/**
	 * This key has no ralvinix prefix, and onPreferenceClick matches it with case-sensitive
	 * equals, so the layout key must match it exactly.
	 */
	public static final String EXCEPTION_NUMBERS_PREF_KEY =				"exception_numbers";
	
	public static final String HOME_SIM_KEY = "home_sim";
	public static final String SIM_KEY = "sim";
	public static final String LCR_DOWNLOAD_SUCCEED_KEY = "ralvinix_lcr_download_succeed";
	public static final String FEATURE_FILE_DOWNLOAD_SUCCEED_KEY = "ralvinix_feature_file_download_succeed";
	public static final String SET_ADDITIONAL_CONFIG_TO_DEFAULT_KEY = "ralvinix_set_additional_config_to_default";
	public static final String LAST_OTA_DOWNLOAD_KEY = "ralvinix_last_ota_download";
	public static final String LICENSE_KEY_KEY = "ralvinix_license_key";
	public static final String DOWNLOAD_KEY = "ralvinix_download";
	public static final String CONFIG_URL_KEY = "ralvinix_config_url";
	
	public static final String ABOUT_INFO_PREF_KEY = "ralvinix_settings_aboutinfo_settings";
	public static final String AUTO_LOGIN_PREF_KEY = "ralvinix_settings_autologin_settings";
	public static final String USER_CALL_NUMBER_PREF_KEY = "ralvinix_settings_usercallnumber_settings";
	public static final String PIN_PREF_KEY = "ralvinix_settings_pin_settings";
	public static final String PBX_DIALING_IN_NUMBER_PREF_KEY = "ralvinix_settings_pbxdialinginnumber_settings";
	public static final String TAKE_NUMBER_PREF_KEY = "ralvinix_settings_takenumber_settings";
	public static final String VOICEMAIL_NUMBER_PREF_KEY = "ralvinix_settings_voicemailnumber_settings";
	public static final String IDENTIFICATION_CLIP_PREF_KEY = "ralvinix_settings_identification_clip_settings";
	public static final String KEYPAD_AUTOLOCK_PERIOD_PREF_KEY = "ralvinix_settings_keypad_autolock_period_settings";
	public static final String MWI_CLIP_PREF_KEY = "ralvinix_settings_mwiclip_settings";
	public static final String MTC_NUMBER_PREF_KEY = "ralvinix_settings_mtcnumber_settings";
	public static final String PBX_EXCHANGE_ACCESS_CODE_PREF_KEY = "ralvinix_settings_pbxexchangeaccessbuisneddcode_settings";
	public static final String PBX_INTERNATIONAL_ACCESS_CODE_PREF_KEY = "ralvinix_settings_pbxinternationalaccesscode_settings";
	public static final String EXTENDED_DTMF_PREF_KEY = "ralvinix_settings_extendeddtmf_settings";
	public static final String DTMF_DELAY_PREF_KEY = "ralvinix_settings_dtmfdelay_settings";
	public static final String PBX_VERSION_PREF_KEY = "ralvinix_settings_pbxversion_settings";
	public static final String ALARM_NUMBER_PREF_KEY = "ralvinix_settings_alarmnumber_settings";
	
	
	/** Instance of the RalvinixSettingsScreen activity */
	private static RalvinixSettingsScreen instance = null;
	
	/**
	 * Menu item ids are set in onCreateOptionsMenu and dispatched in onOptionsItemSelected, so
	 * each id must stay distinct.
	 */
	private static final int MENU_FACTORY_RESET_ID = 1;
	private static final int MENU_LCR_DOWNLOAD_ID = 2;
	private static final int MENU_OTA_DOWNLOAD_ID = 3;
	private static final int MENU_LOG_LEVEL_ID = 4;

	// flags of the hide settings mask, one per preference
	private static final long FLAG_AUTO_START = StringUtils.bitMask(0L);
	/**
	 * The argument is the flag's position in the hide settings mask, from 0 for auto start up to
	 * 35 for the termination character. Each position is used once, so no two preferences share a
	 * flag.
	 */
	private static final long FLAG_PBX_DIALING_IN_NUMBER = StringUtils.bitMask(1L);
	private static final long FLAG_AUTO_LOGIN = StringUtils.bitMask(2L);
	private static final long FLAG_USER_CALL_NUMBER = StringUtils.bitMask(3L);
	private static final long FLAG_PIN = StringUtils.bitMask(4L);
	private static final long FLAG_VOICEMAIL_NUMBER = StringUtils.bitMask(5L);
	private static final long FLAG_TAKE_NUMBER = StringUtils.bitMask(6L);
	private static final long FLAG_MWI_CLIP = StringUtils.bitMask(7L);
	private static final long FLAG_EXTENDED_DTMF = StringUtils.bitMask(8L);
	private static final long FLAG_INTERNATIONAL_ACCESS_CODE = StringUtils.bitMask(9L);
	private static final long FLAG_EXCHANGE_ACCESS_CODE = StringUtils.bitMask(10L);
	private static final long FLAG_DTMF_DELAY = StringUtils.bitMask(11L);
	private static final long FLAG_IDENTIFICATION_CLIP = StringUtils.bitMask(12L);
	private static final long FLAG_MINIMUM_EXTERNAL_LENGTH = StringUtils.bitMask(13L);
	private static final long FLAG_MCCONFIG_CB_SERVER_HOST = StringUtils.bitMask(14L);
	private static final long FLAG_MCCONFIG_CB_SERVER_PORT = StringUtils.bitMask(15L);
	private static final long FLAG_MCCONFIG_LCR_SERVER_HOST = StringUtils.bitMask(16L);
	private static final long FLAG_MCCONFIG_LCR_SERVER_PORT = StringUtils.bitMask(17L);
	private static final long FLAG_MCCONFIG_CALLING_NUMBER = StringUtils.bitMask(18L);
	private static final long FLAG_MCCONFIG_OPERATOR_SUPP_DIALING = StringUtils.bitMask(19L);
	private static final long FLAG_KEYPAD_AUTOLOCK_PERIOD = StringUtils.bitMask(20L);
	private static final long FLAG_DIAL_MODE = StringUtils.bitMask(21L);
	private static final long FLAG_FAST_FORWARD_NUMBER = StringUtils.bitMask(22L);
	private static final long FLAG_MCCONFIG_LCR = StringUtils.bitMask(23L);
	private static final long FLAG_MCCONFIG_ECN_NUMBER = StringUtils.bitMask(24L);
	private static final long FLAG_MCCONFIG_LCR_DOWNLOAD_INTERVAL = StringUtils.bitMask(25L);
	private static final long FLAG_CUSTOMIZED_FEATURE = StringUtils.bitMask(26L);
	private static final long FLAG_PBX_VERSION = StringUtils.bitMask(27L);
	private static final long FLAG_HIDE_SETTINGS = StringUtils.bitMask(28L);
	private static final long FLAG_HIDE_FEATURE = StringUtils.bitMask(29L);
	private static final long FLAG_RESERVED_30 = StringUtils.bitMask(30L);
	private static final long FLAG_RESERVED_31 = StringUtils.bitMask(31L);
	private static final long FLAG_RESERVED_32 = StringUtils.bitMask(32L);
	private static final long FLAG_TRAVEL_SIM = StringUtils.bitMask(33L);
	private static final long FLAG_INTERNAL_EXTENSION_LENGTH = StringUtils.bitMask(34L);
	private static final long FLAG_TERMINATION_CHARACTER = StringUtils.bitMask(35L);

	private ListPreference dialModePreference;
	private EditTextPreference fastForwardNumberPreference;
	private CheckBoxPreference mcConfigLcrPreference;
	private EditTextPreference mcConfigEcnNumberPreference;
	private EditTextPreference mcConfigLcrDownloadIntervalPreference;
	private CheckBoxPreference customizedFeaturePreference;
	private EditTextPreference pbxVersionPreference;
	private EditTextPreference hideSettingsPreference;
	private EditTextPreference hideFeaturePreference;
	private CheckBoxPreference travelSimPreference;
	private EditTextPreference internalExtensionLengthPreference;
	private EditTextPreference terminationCharacterPreference;
	private Preference exceptionNumbersPreference;
	private Preference aboutInfoPreference;
	private CheckBoxPreference autoStartPreference;
	private EditTextPreference pbxDialingInNumberPreference;
	private CheckBoxPreference autoLoginPreference;
	private EditTextPreference userCallNumberPreference;
	private EditTextPreference pinPreference;
	private EditTextPreference voicemailNumberPreference;
	private EditTextPreference takeNumberPreference;
	private EditTextPreference mwiClipPreference;
	private EditTextPreference extendedDtmfPreference;
	private EditTextPreference internationalAccessCodePreference;
	private EditTextPreference exchangeAccessCodePreference;
	private EditTextPreference dtmfDelayPreference;
	private EditTextPreference identificationClipPreference;
	private EditTextPreference minimumExternalLengthPreference;
	private EditTextPreference mcConfigCbServerHostPreference;
	private EditTextPreference mcConfigCbServerPortPreference;
	private EditTextPreference mcConfigLcrServerHostPreference;
	private EditTextPreference mcConfigLcrServerPortPreference;
	private EditTextPreference mcConfigCallingNumberPreference;
	private CheckBoxPreference operatorSuppDialingPreference;
	private EditTextPreference keypadAutolockPeriodPreference;

	private boolean loggingEnabled = true;
	String TAG = "RalvinixSettingsScreen";

	/**
	 * This constructor is here just to instantiate
	 * the static instance reference for this activity
	 */
	public RalvinixSettingsScreen()
	{
		// The most recently constructed screen becomes the static instance. onDestroy clears it
		// while it still points here.
		instance = this;
	}

	@Override
	protected void onDestroy()
	{
		// The identity check means that if a newer screen was constructed before this one is
		// destroyed, the static reference keeps pointing at the newer screen.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * Returns a reference to the RalvinixSettingsScreen instance
	 * 
	 * @return The reference of the created RalvinixSettingsScreen
	 * @throws NullPointerException If the reference is null
	 */
	public static RalvinixSettingsScreen self()
	{
		// Callers get an exception here rather than a null reference when no screen has been
		// constructed, or the last one was destroyed.
		if (instance == null)
			throw new NullPointerException("RalvinixSettingsScreen activity is not created yet or already has been destroyed");
		// Static callers such as startOtaDownload and the autostart branch of onPreferenceChange
		// depend on this exception, not on a null, when no screen is alive.
		return instance;
	}
	
	@Override
	protected final String getPrefsFileName()
	{
		// This must match the file name that getHiddenSettingBits reads the hide settings mask
		// from, which is also "RalvinixSettings".
		return "RalvinixSettings";
	}

	@Override
	protected final int getPreferencesResource()
	{
		return R.xml.ralvinix_main_settings;
	}

	@Override
	protected final boolean needsServerReinit()
	{
		return true;
	}

	@Override
	protected final void reloadSettings()
	{
		super.reloadSettings();
		// Re-applies the hide mask after the base class reloads, so enabled states and summaries
		// match the reloaded values.
		isSettingsValid();
	}
	
	/**
	 * Applies the hide settings mask to the screen. A preference whose flag is set in the mask is
	 * disabled, and the others get their summary or checked state refreshed. It rejects nothing
	 * and returns false on every path. A shown preference is enabled again here, so one
	 * disabled earlier follows a later change of the mask.
	 */
	@Override
	protected final boolean isSettingsValid()
	{
		// Stays empty if reading the mask throws. With an empty mask every is*Shown check returns
		// false, so the pass disables every preference it reaches.
		String hideSettingsString = "";
		try
		{
			hideSettingsString = preferences.getString(HIDE_SETTINGS_PREF_KEY, "");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		// One try covers the whole pass. The first failure stops the pass and leaves every later
		// preference in its previous state, for example a key missing from the layout, a failed
		// cast, a non-numeric mask or a bad dial mode index.
		try
		{
			// Checkbox preferences take their checked state from Settings2 rather than a summary
			// from the preferences file.
			CheckBoxPreference RalvinixAutoLoginPreference = (CheckBoxPreference) findPreference(AUTO_LOGIN_PREF_KEY);
			if (isAutoLoginShown(hideSettingsString))
			{
				RalvinixAutoLoginPreference.setEnabled(true);
				RalvinixAutoLoginPreference.setChecked(com.jalreto.mcclient.Settings2.isAutoLoginEnabled());
			}
			else
				RalvinixAutoLoginPreference.setEnabled(false);	
			
			// setupScreenListeners runs in both branches, so a hidden text preference still shows
			// its stored value as the summary. Because setupScreenListeners re-enables the
			// preference, setEnabled(false) in the hidden branch must come after it.
			if (isUserCallNumberShown(hideSettingsString))
				setupScreenListeners(USER_CALL_NUMBER_PREF_KEY);
			else
			{
				setupScreenListeners(USER_CALL_NUMBER_PREF_KEY);
				findPreference(USER_CALL_NUMBER_PREF_KEY).setEnabled(false);
			}
			if (isPinShown(hideSettingsString))
				setupScreenListeners(PIN_PREF_KEY);
			else
			{
				setupScreenListeners(PIN_PREF_KEY);
				findPreference(PIN_PREF_KEY).setEnabled(false);
			}
			if (isPbxDialingInNumberShown(hideSettingsString))
				setupScreenListeners(PBX_DIALING_IN_NUMBER_PREF_KEY);
			else
			{
				setupScreenListeners(PBX_DIALING_IN_NUMBER_PREF_KEY);
				findPreference(PBX_DIALING_IN_NUMBER_PREF_KEY).setEnabled(false);
			}
			if (isVoicemailNumberShown(hideSettingsString))
				setupScreenListeners(VOICEMAIL_NUMBER_PREF_KEY);
			else
			{
				setupScreenListeners(VOICEMAIL_NUMBER_PREF_KEY);
				findPreference(VOICEMAIL_NUMBER_PREF_KEY).setEnabled(false);
			}
			if (isIdentificationClipShown(hideSettingsString))
				setupScreenListeners(IDENTIFICATION_CLIP_PREF_KEY);
			else
			{
				setupScreenListeners(IDENTIFICATION_CLIP_PREF_KEY);
				findPreference(IDENTIFICATION_CLIP_PREF_KEY).setEnabled(false);
			}
			if (isTakeNumberShown(hideSettingsString))
				setupScreenListeners(TAKE_NUMBER_PREF_KEY);
			else
			{
				setupScreenListeners(TAKE_NUMBER_PREF_KEY);
				findPreference(TAKE_NUMBER_PREF_KEY).setEnabled(false);
			}
			if (isMwiClipShown(hideSettingsString))
				setupScreenListeners(MWI_CLIP_PREF_KEY);
			else
			{
				setupScreenListeners(MWI_CLIP_PREF_KEY);
				findPreference(MWI_CLIP_PREF_KEY).setEnabled(false);
			}
			if (isExchangeAccessCodeShown(hideSettingsString))
				setupScreenListeners(PBX_EXCHANGE_ACCESS_CODE_PREF_KEY);
			else
			{
				setupScreenListeners(PBX_EXCHANGE_ACCESS_CODE_PREF_KEY);
				findPreference(PBX_EXCHANGE_ACCESS_CODE_PREF_KEY).setEnabled(false);
			}
			if (isInternationalAccessCodeShown(hideSettingsString))
				setupScreenListeners(PBX_INTERNATIONAL_ACCESS_CODE_PREF_KEY);
			else
			{
				setupScreenListeners(PBX_INTERNATIONAL_ACCESS_CODE_PREF_KEY);
				findPreference(PBX_INTERNATIONAL_ACCESS_CODE_PREF_KEY).setEnabled(false);
			}
			if (isExtendedDtmfShown(hideSettingsString))
				setupScreenListeners(EXTENDED_DTMF_PREF_KEY);
			else
			{
				setupScreenListeners(EXTENDED_DTMF_PREF_KEY);
				findPreference(EXTENDED_DTMF_PREF_KEY).setEnabled(false);
			}
			if (isDtmfDelayShown(hideSettingsString))
				setupScreenListeners(DTMF_DELAY_PREF_KEY);
			else
			{
				setupScreenListeners(DTMF_DELAY_PREF_KEY);
				findPreference(DTMF_DELAY_PREF_KEY).setEnabled(false);
			}
			if (isPbxVersionShown(hideSettingsString))
				setupScreenListeners(PBX_VERSION_PREF_KEY);
			else
			{
				setupScreenListeners(PBX_VERSION_PREF_KEY);
				findPreference(PBX_VERSION_PREF_KEY).setEnabled(false);
			}
			// The hide settings preference is itself under the mask, so a mask can disable the
			// field that edits it. A stored mask stays in force until it is changed some other
			// way.
			if (isHideSettingsShown(hideSettingsString))
				setupScreenListeners(HIDE_SETTINGS_PREF_KEY);
			else
			{
				setupScreenListeners(HIDE_SETTINGS_PREF_KEY);
				findPreference(HIDE_SETTINGS_PREF_KEY).setEnabled(false);
			}
			if (isHideFeatureShown(hideSettingsString))
				setupScreenListeners(HIDE_FEATURE_PREF_KEY);
			else
			{
				setupScreenListeners(HIDE_FEATURE_PREF_KEY);
				findPreference(HIDE_FEATURE_PREF_KEY).setEnabled(false);
			}
			if (isMinimumExternalLengthShown(hideSettingsString))
				setupScreenListeners(MINIMUM_EXTERNAL_LENGTH_PREF_KEY);
			else
			{
				setupScreenListeners(MINIMUM_EXTERNAL_LENGTH_PREF_KEY);
				findPreference(MINIMUM_EXTERNAL_LENGTH_PREF_KEY).setEnabled(false);
			}
			if (isKeypadAutolockShown(hideSettingsString))
				setupScreenListeners(KEYPAD_AUTOLOCK_PERIOD_PREF_KEY);
			else
			{
				setupScreenListeners(KEYPAD_AUTOLOCK_PERIOD_PREF_KEY);
				findPreference(KEYPAD_AUTOLOCK_PERIOD_PREF_KEY).setEnabled(false);
			}
			if (isFastForwardNumberShown(hideSettingsString))
				setupScreenListeners(FAST_FORWARD_NUMBER_PREF_KEY);
			else
			{
				setupScreenListeners(FAST_FORWARD_NUMBER_PREF_KEY);
				findPreference(FAST_FORWARD_NUMBER_PREF_KEY).setEnabled(false);
			}
			if (isCustomizedFeatureShown(hideSettingsString))
			{
				// The shown branch enables the preference before setting its checked state from
				// Settings2. The hidden branch only disables it and leaves the checked state as it
				// was.
				CheckBoxPreference customizedFeaturePref = ((CheckBoxPreference) findPreference(CUSTOMIZED_FEATURE_PREF_KEY));
				customizedFeaturePref.setEnabled(true);
				customizedFeaturePref.setChecked(com.jalreto.mcclient.Settings2.isCustomizedFeatureEnabled());
			}
			else
			{
				findPreference(CUSTOMIZED_FEATURE_PREF_KEY).setEnabled(false);
			}
			if (isDialModeShown(hideSettingsString))
			{
                // The shown branch takes the summary from the ralvinix_dialmode labels, but the
                // hidden branch calls setupScreenListeners, which shows the raw stored string
                // instead.
                ListPreference list = (ListPreference) findPreference(DIAL_MODE_PREF_KEY);
                list.setEnabled(true);
                String[] entries = getResources().getStringArray(R.array.ralvinix_dialmode);
                // The stored dial mode is used as an index into ralvinix_dialmode, so it must lie
                // within that array. An out-of-range value throws and ends the pass at this point.
                list.setSummary(entries[com.jalreto.mcclient.Settings2.getRalvinixDialMode()]);
                // The list selection is set from the index written as a string, so it matches only
                // an entry whose value is that index string, such as "0" or "1".
                list.setValue(String.valueOf(com.jalreto.mcclient.Settings2.getRalvinixDialMode()));
			}
			else
			{
				setupScreenListeners(DIAL_MODE_PREF_KEY);
				findPreference(DIAL_MODE_PREF_KEY).setEnabled(false);
			}
			// Same pattern as the other checkboxes: enable and check from Settings2 when shown,
			// otherwise only disable.
			if (isMcConfigLcrShown(hideSettingsString))
			{
				findPreference(MCCONFIG_LCR_PREF_KEY).setEnabled(true);
				((CheckBoxPreference) findPreference(MCCONFIG_LCR_PREF_KEY))
						.setChecked(com.jalreto.mcclient.Settings2.isLcrFeatureEnabled());
			}
			else
			{
				((CheckBoxPreference) findPreference(MCCONFIG_LCR_PREF_KEY)).setEnabled(false);
			}
			if (isOperatorSuppDialingShown(hideSettingsString))
			{
				findPreference(MCCONFIG_OPERATOR_SUPP_DIALING_PREF_KEY).setEnabled(true);
				((CheckBoxPreference) findPreference(MCCONFIG_OPERATOR_SUPP_DIALING_PREF_KEY))
						.setChecked(com.jalreto.mcclient.Settings2.isRalvinixOperatorSupportDialingEnabled());
			}
			else
			{
				((CheckBoxPreference) findPreference(MCCONFIG_OPERATOR_SUPP_DIALING_PREF_KEY)).setEnabled(false);
			}
			if (isMcConfigCbServerHostShown(hideSettingsString))
				setupScreenListeners(MCCONFIG_CB_SERVER_HOST_PREF_KEY);
			else
			{
				setupScreenListeners(MCCONFIG_CB_SERVER_HOST_PREF_KEY);
				findPreference(MCCONFIG_CB_SERVER_HOST_PREF_KEY).setEnabled(false);
			}
			if (isMcConfigCbServerPortShown(hideSettingsString))
				setupScreenListeners(MCCONFIG_CB_SERVER_PORT_PREF_KEY);
			else
			{
				setupScreenListeners(MCCONFIG_CB_SERVER_PORT_PREF_KEY);
				findPreference(MCCONFIG_CB_SERVER_PORT_PREF_KEY).setEnabled(false);
			}
			if (isMcConfigLcrServerHostShown(hideSettingsString))
				setupScreenListeners(MCCONFIG_LCR_SERVER_HOST_PREF_KEY);
			else
			{
				setupScreenListeners(MCCONFIG_LCR_SERVER_HOST_PREF_KEY);
				findPreference(MCCONFIG_LCR_SERVER_HOST_PREF_KEY).setEnabled(false);
			}
			if (isMcConfigLcrServerPortShown(hideSettingsString))
				setupScreenListeners(MCCONFIG_LCR_SERVER_PORT_PREF_KEY);
			else
			{
				setupScreenListeners(MCCONFIG_LCR_SERVER_PORT_PREF_KEY);
				findPreference(MCCONFIG_LCR_SERVER_PORT_PREF_KEY).setEnabled(false);
			}
			if (isMcConfigCallingNumberShown(hideSettingsString))
				setupScreenListeners(MCCONFIG_CALLING_NUMBER_PREF_KEY);
			else
			{
				setupScreenListeners(MCCONFIG_CALLING_NUMBER_PREF_KEY);
				findPreference(MCCONFIG_CALLING_NUMBER_PREF_KEY).setEnabled(false);
			}
			if (isMcConfigEcnNumberShown(hideSettingsString))
				setupScreenListeners(MCCONFIG_ECN_NUMBER_PREF_KEY);
			else
			{
				setupScreenListeners(MCCONFIG_ECN_NUMBER_PREF_KEY);
				findPreference(MCCONFIG_ECN_NUMBER_PREF_KEY).setEnabled(false);
			}
			if (isMcConfigLcrDownloadIntervalShown(hideSettingsString))
				setupScreenListeners(MCCONFIG_LCR_DOWNLOAD_INTERVAL_PREF_KEY);
			else
			{
				setupScreenListeners(MCCONFIG_LCR_DOWNLOAD_INTERVAL_PREF_KEY);
				findPreference(MCCONFIG_LCR_DOWNLOAD_INTERVAL_PREF_KEY).setEnabled(false);
			}
			// The checked state comes from Settings2.isTravelSimEnabled. onPreferenceChange also
			// copies the travel SIM value into MCClient.isSimTravelEnabled.
			if (isTravelSimShown(hideSettingsString))
			{
				findPreference(TRAVEL_SIM_PREF_KEY).setEnabled(true);
				((CheckBoxPreference) findPreference(TRAVEL_SIM_PREF_KEY))
						.setChecked(com.jalreto.mcclient.Settings2.isTravelSimEnabled());
			}
			else
			{
				((CheckBoxPreference) findPreference(TRAVEL_SIM_PREF_KEY)).setEnabled(false);
			}
			if (isInternalExtensionLengthShown(hideSettingsString))
				setupScreenListeners(INTERNAL_EXTENSION_LENGTH_PREF_KEY);
			else
			{
				setupScreenListeners(INTERNAL_EXTENSION_LENGTH_PREF_KEY);
				findPreference(INTERNAL_EXTENSION_LENGTH_PREF_KEY).setEnabled(false);
			}
			if (isTerminationCharacterShown(hideSettingsString))
				setupScreenListeners(TERMINATION_CHARACTER_PREF_KEY);
			else
			{
				setupScreenListeners(TERMINATION_CHARACTER_PREF_KEY);
				findPreference(TERMINATION_CHARACTER_PREF_KEY).setEnabled(false);
			}
			// Auto start comes last, so any earlier failure in the pass leaves it untouched.
			if (isAutoStartShown(hideSettingsString))
			{
				CheckBoxPreference RalvinixAutoStartPref = (CheckBoxPreference) findPreference(AUTO_START_PREF_KEY);
				RalvinixAutoStartPref.setEnabled(true);
				RalvinixAutoStartPref.setChecked(com.jalreto.mcclient.Settings2.isAutoStartEnabled());
			}
			else
			{
				CheckBoxPreference RalvinixAutoStartPref = (CheckBoxPreference) findPreference(AUTO_START_PREF_KEY);
				RalvinixAutoStartPref.setEnabled(false);	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Callers get false whatever the pass did.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		FileLogger.logVerbose(TAG, "preference is onCreate" );
		// The bind calls below look preferences up by key and run after the base setup.
		super.onCreate(savedInstanceState);
		
		// Each key is bound with the method for its preference type, matching the casts in
		// isSettingsValid and the instanceof branches in onPreferenceChange. A key bound with the
		// wrong type fails those casts.
		bindCheckBoxPreference(AUTO_START_PREF_KEY);
		bindEditTextPreference(PBX_DIALING_IN_NUMBER_PREF_KEY);
		bindCheckBoxPreference(AUTO_LOGIN_PREF_KEY);		
		bindEditTextPreference(USER_CALL_NUMBER_PREF_KEY);
		bindEditTextPreference(PIN_PREF_KEY);
		bindEditTextPreference(VOICEMAIL_NUMBER_PREF_KEY);
		bindEditTextPreference(TAKE_NUMBER_PREF_KEY);
		bindEditTextPreference(MWI_CLIP_PREF_KEY);
		bindEditTextPreference(EXTENDED_DTMF_PREF_KEY);
		bindEditTextPreference(PBX_INTERNATIONAL_ACCESS_CODE_PREF_KEY);
		bindEditTextPreference(PBX_EXCHANGE_ACCESS_CODE_PREF_KEY);
		bindEditTextPreference(DTMF_DELAY_PREF_KEY);
		bindEditTextPreference(IDENTIFICATION_CLIP_PREF_KEY);
		bindEditTextPreference(MINIMUM_EXTERNAL_LENGTH_PREF_KEY);
		bindEditTextPreference(MCCONFIG_CB_SERVER_HOST_PREF_KEY);
		bindEditTextPreference(MCCONFIG_CB_SERVER_PORT_PREF_KEY);
		bindEditTextPreference(MCCONFIG_LCR_SERVER_HOST_PREF_KEY);
		bindEditTextPreference(MCCONFIG_LCR_SERVER_PORT_PREF_KEY);
		bindEditTextPreference(MCCONFIG_CALLING_NUMBER_PREF_KEY);
		bindCheckBoxPreference(MCCONFIG_OPERATOR_SUPP_DIALING_PREF_KEY);
		bindEditTextPreference(KEYPAD_AUTOLOCK_PERIOD_PREF_KEY);
		bindListPreference(DIAL_MODE_PREF_KEY);
		bindEditTextPreference(FAST_FORWARD_NUMBER_PREF_KEY);
		bindCheckBoxPreference(MCCONFIG_LCR_PREF_KEY);
		bindEditTextPreference(MCCONFIG_ECN_NUMBER_PREF_KEY);
		bindEditTextPreference(MCCONFIG_LCR_DOWNLOAD_INTERVAL_PREF_KEY);
		bindCheckBoxPreference(CUSTOMIZED_FEATURE_PREF_KEY);
		bindEditTextPreference(PBX_VERSION_PREF_KEY);
		bindEditTextPreference(HIDE_SETTINGS_PREF_KEY);
		bindEditTextPreference(HIDE_FEATURE_PREF_KEY);
		bindCheckBoxPreference(TRAVEL_SIM_PREF_KEY);
		bindEditTextPreference(INTERNAL_EXTENSION_LENGTH_PREF_KEY);
		bindEditTextPreference(TERMINATION_CHARACTER_PREF_KEY);
		// The last two keys are bound as plain preferences. They hold no value and are handled
		// only in onPreferenceClick, which opens another screen.
		bindPreference(EXCEPTION_NUMBERS_PREF_KEY);
		bindPreference(ABOUT_INFO_PREF_KEY);
	}
	
	//Build the options menu of this screen
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    // All items go in group 0 with order 0, so they appear in the order they are added.
	    menu.add(0, MENU_FACTORY_RESET_ID, 0, R.string.menu_factory_reset);
	    menu.findItem(MENU_FACTORY_RESET_ID).setIcon(android.R.drawable.ic_menu_revert);
	    menu.add(0, MENU_OTA_DOWNLOAD_ID, 0, R.string.menu_ota_download);
	    menu.findItem(MENU_OTA_DOWNLOAD_ID).setIcon(android.R.drawable.ic_menu_upload);
	    try
	    {
	    	// The manual LCR download item is offered only when the LCR download interval is the
	    	// string "999". Other values, such as "24", leave it out.
	    	if("999".equalsIgnoreCase(com.jalreto.mcclient.Settings2.getLcrDownloadInterval()))
	    	{
	    		menu.add(0, MENU_LCR_DOWNLOAD_ID, 0, R.string.menu_lcr_download);
	    		menu.findItem(MENU_LCR_DOWNLOAD_ID).setIcon(android.R.drawable.ic_menu_agenda);
	    	}
	    }
	    catch(Exception e)
	    {
	    	// A failure reading the interval drops only the LCR item. The log level item below is
	    	// still added.
	    	FileLogger.logException(e);
	    }
	    menu.add(0, MENU_LOG_LEVEL_ID, 0, R.string.dual_mode_settings_log_level);
	    menu.findItem(MENU_LOG_LEVEL_ID).setIcon(android.R.drawable.ic_menu_edit);
	    // Returning true makes the menu display.
	    return true;
	}
		    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Stays false for any id not listed, such as items added by the base class, so the system
	    // can handle them.
	    boolean result = false;
	    
	    switch (item.getItemId()) {
		case MENU_FACTORY_RESET_ID:
			performFactoryReset();
			result = true;
			break;
		case MENU_LCR_DOWNLOAD_ID:
			downloadLcrFile();
			result = true;
			break;
		case MENU_OTA_DOWNLOAD_ID:
			startOtaDownload();
			result = true;
			break;
		case MENU_LOG_LEVEL_ID:
			    showLogLevelDialog();
			    result = true;
			    break;
		}
		
		return result;
	}
	
	private void performFactoryReset()
	{
		// The dialog gets this activity as its context.
		final FactoryResetDialog dialog = new FactoryResetDialog(this);
		dialog.show();
	}
	
	private static void startOtaDownload()
	{
		// Goes through self() rather than this because the method is static. It throws
		// NullPointerException when no screen is alive.
		StringUtils.triggerDownload(self(), false);
	}
	
	private void downloadLcrFile() {
		// Uses the same call and flag as turning on the LCR checkbox in onPreferenceChange.
		LcrTable.downloadLcrTable(this, true);
	}
	
	private void showLogLevelDialog()
	{
		// The stored log level is the preselected index in the log_level array. If reading it
		// fails, the first entry, index 0, is preselected.
		int logLevel = 0;
		try
		{
			logLevel = com.jalreto.mcclient.Settings2.getLogLevel();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dual_mode_settings_log_level);
		// The single OK button is a negative button wired to ScreenCancelListener. The chosen
		// level is handled by SettingsDialogClickListener when an item is tapped.
		dialog.setNegativeButton(com.ralvinix.amcplus.gui.R.string.dialog_ok, new ScreenCancelListener(this));
		dialog.setSingleChoiceItems(com.ralvinix.amcplus.gui.R.array.log_level, logLevel, new SettingsDialogClickListener(this));
		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		boolean result = false;
		// The changed flag is set before the type check and cleared again in the fall-through
		// branch, so only handled preference types count as a change.
		setChanged(true);
		String key = preference.getKey();
		FileLogger.logVerbose(TAG, key + " preference is changed" );
		if(preference instanceof CheckBoxPreference)
		{
			Boolean booleanValue = (Boolean)newValue;
			FileLogger.logVerbose(TAG, preference.getKey() + " preference is changed to " + booleanValue );
			// The value is saved before the side effects run, so an LCR or feature download
			// started next runs with the new setting already stored.
			saveBoolean(preference.getKey(), booleanValue);
			// The download starts only when the box is ticked, not when it is cleared. Keys are
			// matched with equalsIgnoreCase.
			if(MCCONFIG_LCR_PREF_KEY.equalsIgnoreCase(key))
			{
				if(booleanValue)
				{
					FileLogger.logDebug(TAG , "about to download the lcr file....");
					LcrTable.downloadLcrTable(this, true);
				}
			}
			else if(CUSTOMIZED_FEATURE_PREF_KEY.equalsIgnoreCase(key))
			{
				if(booleanValue)
				{
					FileLogger.logDebug(TAG , "about to download the feature file....");
					// Passes the static instance field, not this. That is the most recently
					// constructed screen, or null after it has been destroyed.
					FeatureManager.downloadFeatures(instance, true);
				}
			}
			else if(AUTO_START_PREF_KEY.equalsIgnoreCase(key))
			{
				FileLogger.logInfo(TAG,"RALVINIX_SETTINGS_AUTO_START is set to "+booleanValue);
				// self() throws if the static instance has been cleared, and that exception
				// propagates out of this handler.
				MiscSettings.setAutostart(self(),booleanValue);
			}
			else if(TRAVEL_SIM_PREF_KEY.equalsIgnoreCase(key))
			{
				// Travel SIM is the only value copied into an in-memory static, so other code
				// reading MCClient.isSimTravelEnabled sees it without rereading the file.
				MCClient.isSimTravelEnabled = booleanValue;
				FileLogger.logDebug(TAG , "MCClient.isSimTravelEnabled is set to "+MCClient.isSimTravelEnabled);
			}
				
		}
		else if(preference instanceof EditTextPreference || preference instanceof ListPreference)		
		{
			// List and text preferences both deliver a String here, so both are saved through
			// saveString under their own key.
			String stringValue = (String)newValue;
			saveString(key, stringValue);
		}
		else
		{
			// For any other preference type nothing is saved, the changed flag is reset, and false
			// is returned, so Android rejects the new value.
			setChanged(false);
			return result;
		}
		// The pass runs after the value is saved, so a newly entered hide settings mask is applied
		// on this same change.
		isSettingsValid();
		result = super.onPreferenceChange(preference, newValue);
		return result;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent = new Intent();
		String key = preference.getKey();
		// These two keys open separate activities and consume the click before the EditText case
		// is checked.
		if (key.equals(EXCEPTION_NUMBERS_PREF_KEY) )
		{
			intent.setClass(this, ExceptionNumbers.class);
			startActivity(intent);
			return true;
		}
		else if (key.equals(ABOUT_INFO_PREF_KEY))
		{
			intent.setClass(this, AboutInfo.class);
			startActivity(intent);
			return true;
		}
		else if(preference instanceof EditTextPreference)
		{
			((EditTextPreference)preference).getEditText().setText(preferences.getString(key, ""));
		}
		else
		{
			// Returning false leaves the click to the default behaviour, which covers checkboxes
			// and lists.
			return false;
		}
		return true;
	}
	
	/**
	 * Each of these wrappers ties one preference to its flag. Adding a preference needs a new flag
	 * position, a wrapper like this and a branch in isSettingsValid.
	 */
	private static boolean isAutoStartShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_AUTO_START);
	}
	
	private static boolean isPbxDialingInNumberShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_PBX_DIALING_IN_NUMBER);
	}
	private static boolean isTerminationCharacterShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_TERMINATION_CHARACTER);
	}
	private static boolean isInternalExtensionLengthShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_INTERNAL_EXTENSION_LENGTH);
	}
	private static boolean isTravelSimShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_TRAVEL_SIM);
	}
	private static boolean isAutoLoginShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_AUTO_LOGIN);
	}

	private static boolean isUserCallNumberShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_USER_CALL_NUMBER);
	}

	private static boolean isPinShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_PIN);
	}

	private static boolean isVoicemailNumberShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_VOICEMAIL_NUMBER);
	}

	private static boolean isIdentificationClipShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_IDENTIFICATION_CLIP);
	}

	private static boolean isKeypadAutolockShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_KEYPAD_AUTOLOCK_PERIOD);
	}

	private static boolean isTakeNumberShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_TAKE_NUMBER);
	}

	private static boolean isMwiClipShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MWI_CLIP);
	}

	private static boolean isExtendedDtmfShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_EXTENDED_DTMF);
	}

	private static boolean isInternationalAccessCodeShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_INTERNATIONAL_ACCESS_CODE);
	}

	private static boolean isExchangeAccessCodeShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_EXCHANGE_ACCESS_CODE);
	}

	private static boolean isDtmfDelayShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_DTMF_DELAY);
	}

	private static boolean isMinimumExternalLengthShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MINIMUM_EXTERNAL_LENGTH);
	}

	private static boolean isMcConfigCbServerHostShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_CB_SERVER_HOST);
	}

	private static boolean isMcConfigCbServerPortShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_CB_SERVER_PORT);
	}

	private static boolean isMcConfigLcrServerHostShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_LCR_SERVER_HOST);
	}

	private static boolean isMcConfigLcrServerPortShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_LCR_SERVER_PORT);
	}

	private static boolean isMcConfigCallingNumberShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_CALLING_NUMBER);
	}

	private static boolean isOperatorSuppDialingShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_OPERATOR_SUPP_DIALING);
	}

	private static boolean isDialModeShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_DIAL_MODE);
	}

	/**
	 * True means the fast forward number is shown. The name follows the mask helper below, where
	 * true means the flag's bit is clear.
	 */
	private static boolean isFastForwardNumberShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_FAST_FORWARD_NUMBER);
	}

	private static boolean isMcConfigLcrShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_LCR);
	}

	private static boolean isMcConfigEcnNumberShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_ECN_NUMBER);
	}

	private static boolean isMcConfigLcrDownloadIntervalShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_MCCONFIG_LCR_DOWNLOAD_INTERVAL);
	}

	private static boolean isCustomizedFeatureShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_CUSTOMIZED_FEATURE);
	}

	private static boolean isPbxVersionShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_PBX_VERSION);
	}

	private static boolean isReservedFeature30Shown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_RESERVED_30);
	}

	private static boolean isReservedFeature31Shown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_RESERVED_31);
	}

	private static boolean isReservedFeature32Shown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_RESERVED_32);
	}

	private static boolean isHideFeatureShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_HIDE_FEATURE);
	}

	private static boolean isHideSettingsShown(String hideSettingString)
	{
		return isBitSet(hideSettingString, FLAG_HIDE_SETTINGS);
	}

	/**
	 * Returns true if the hide settings mask is given and none of
	 * the bits of the given flag are set in it, i.e. the preference is shown.
	 */
	private static boolean isBitSet(String hideSettingString, long flag)
	{
		// Example: a flag with value 4 and mask "5" gives 5 & 4 = 4, so the result is false and
		// the preference is disabled. Mask "2" gives 2 & 4 = 0, so the result is true and the
		// preference is shown. A non-numeric mask makes Long.parseLong throw NumberFormatException
		// out to the caller.
		return !StringUtils.isEmpty(hideSettingString) && (Long.parseLong(hideSettingString) & flag) <= 0L;
	}

	//enables the given preference and shows its stored value as its summary
	private void setupScreenListeners(String key)
	{
		// Throws NullPointerException if the key is not in the layout. isSettingsValid catches
		// that, and it ends the rest of the pass.
		Preference nextPref = findPreference(key);
		nextPref.setEnabled(true);
		// The summary is the stored string as is, read with an empty default, so a preference
		// never saved shows an empty summary.
		nextPref.setSummary(preferences.getString(key, ""));
	}
	
	/**
	 * Method converts the String array to an int array with 0's and 1's
	 * 
	 * @param arr
	 *            array of single characters
	 * @return int array, or null on error
	 */

	private int[] toBitArray(String arr[]) {
		int bits[] = null;
		if (loggingEnabled) {
			FileLogger.logInfo(TAG, "Size of String array is " + arr.length);
		}
		try {
			bits = new int[22];
			for (int i = 0; i < bits.length; i++) {
				if (i < arr.length - 1) {
					if (arr[i + 1].equals("1")) {
						bits[i] = 1;
					} else if (arr[i + 1].equals("0")) {
						bits[i] = 0;
					}
				} else
					bits[i] = 0;
				if (loggingEnabled) {
					FileLogger.logInfo(TAG, "int array bits" + bits[i]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			bits = null;
		}

		return bits;
	}
	/**
	 * This method returns the binary representation
	 * of the RALVINIX_SETTINGS_HIDE_SETTINGS. This method logs 
	 * 'No Integer value found for "HideSettings"' and assumes 0
	 * in case the stored RALVINIX_SETTINGS_HIDE_SETTINGS has
	 * non-Integer type of value.
	 * 			
	 * @return the RALVINIX_SETTINGS_HIDE_SETTINGS in the form of an int array,
	 *         or null if the stored value is -1
	 */

	private int[] getHiddenSettingBits() {
		// Reads the mask straight from the "RalvinixSettings" file, independent of the preferences
		// field.
		int hideSettingsInt = 0;
		String binaryBits = null;
		String hiddenSettingbits[] = null;
		int hideSettingBitArray[] = null;
		try {
			String hideSettingsString = SettingsConfig.getStringValue(
					instance, "RalvinixSettings",
					RalvinixSettingsScreen.HIDE_SETTINGS_PREF_KEY);
			if (loggingEnabled) {

				FileLogger.logInfo(TAG, "The HideSettings in String is "
						+ hideSettingsString);
				FileLogger
						.logInfo(
								TAG,
								"The HideSettings in String aftre replacing is  "
										+ hideSettingsString.replaceAll("\"",
												""));
			}
			hideSettingsInt = Integer
					.parseInt(hideSettingsString.replaceAll("\"", ""));
			if (loggingEnabled) {
				FileLogger.logInfo(TAG,
						"The HideSettings in binayr format is"
								+ hideSettingsInt);
			}

		} catch (Exception e) {
			FileLogger
					.logDebug(TAG,
							"No Integer value found for \"HideSettings\".... Assuming Value to show all Settings");
			hideSettingsInt = 0;
		}
		if (hideSettingsInt == -1) {
			hideSettingBitArray = null;
		} else {

			binaryBits = Integer.toBinaryString(hideSettingsInt);

			hiddenSettingbits = binaryBits.split("");

			if (loggingEnabled) {
				FileLogger.logInfo(TAG,
						"The HideSettings in decimal format is "
								+ hideSettingsInt);
				FileLogger.logInfo(TAG,
						"The HideSettings in binayr format is " + binaryBits);
				FileLogger.logInfo(TAG, "The bits are -");
				for (int i = 0; i < hiddenSettingbits.length; i++) {
					FileLogger.logInfo(TAG, "The bits are "
							+ hiddenSettingbits[i] + "-");
				}
			}
			hideSettingBitArray = toBitArray(hiddenSettingbits);
		}
		return hideSettingBitArray;
	}
}
