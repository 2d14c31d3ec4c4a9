/*
 * Settings screen for miscellaneous client options: autostart, number rewriting, ports, update
 * URL, audio, sensor, logging and feature numbers. It also links to handover and LCR sub-screens
 * and has a menu item that mails log files. onCreate binds each key with the bind method matching
 * its widget type. initPreferences and every accepted change call isSettingsValid, which copies
 * stored values back into checkboxes, list values and summaries. onPreferenceChange stores each
 * new value and applies side effects such as the autostart lock file, log target or feature
 * download. isAmcPlus() chooses the XML layout and whether the calling and take number entries are
 * bound.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.mcclient.service.LockFile;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.LogFile;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;

/**
 * This class used to set handle the misc setting preferences
 * 
 * 
 */
public class MiscSettings extends BaseSettingActivity {

	public static final String TAG = "MiscSettings";
	
	/**
	 * Recipient chosen by self() when StringUtils.isOemBranded() is true; SUPPORT_EMAIL is used
	 * otherwise.
	 */
	public static final String TRACE_EMAIL = "trace@oem.example";
	public static final String SUPPORT_EMAIL = "support@vendor.example";

	/**
	 * The only item ID this screen adds to the options menu; onOptionsItemSelected matches on it.
	 */
	private static final int MENU_SEND_TRACE = Menu.FIRST;

    /**
     * Each key names both a stored value and an entry in the layout returned by
     * getPreferencesResource, since findPreference looks entries up by these strings.
     */
    public static final String AUTOSTART_KEY = "settings_autostart", PLUS_REPLACEMENT_KEY = "plus_replacement", MAX_NUMBER_LENGTH_KEY = "max_number_length",
    		HTTPS_PORT_KEY = "https_port", HANDOVER_SETTINGS_KEY = "handover_settings",
            OPERATOR_SUPPORT_DIALING_KEY = "settings_operator_surpport_dialing", OTA_URL_KEY = "ota_url",
            
            AUDIO_SEPARATION_KEY = "audio_separation", JITTER_BUFFER_KEY = "settings_jitter_buffer", LOG_LEVEL_KEY = "settings_log_level",
            PROXIMITY_SENSOR_KEY = "settings_proximity_sensor", 
            ENERGY_SAVING_KEY = "settings_energy_saving" ,
            ANONYMOUS_CALL_PREFIX_KEY = "anonymous_call_prefix", 
            FEATURE_ACCESS_NUMBER_KEY = "feature_access_number",
            CALL_REVERSE_ENABLED_KEY  = "call_reverse_enabled",
            CUSTOMIZED_FEATURE_FILE_KEY = "customized_feature_file", 
            LCR_SETTINGS_KEY = "lcr_settings", 
            CALLING_NUMBER_KEY = "calling_number", 
            TAKE_NUMBER_KEY = "take_number",
            ALARM_NUMBER_KEY = "alarm_number",
            DSCP_RTP_KEY = "Dscp-Rtp",
            CORPORATE_PHONEBOOK_ENABLED_KEY = "corporate_phonebook_enabled",
            
            /// CLIP Log Feature
            CLIP_LOG_KEY = "clip_log";

	private CheckBoxPreference autostartPreference;
	private EditTextPreference plusReplacementPreference;
	private EditTextPreference maxNumberLengthPreference;
	private EditTextPreference httpsPortPreference;
	private Preference handoverSettingsPreference;
	private EditTextPreference otaUrlPreference;
	private CheckBoxPreference operatorSupportDialingPreference;
	private EditTextPreference featureAccessNumberPreference;
	private EditTextPreference callingNumberPreference;
	private EditTextPreference takeNumberPreference;
	private Preference lcrSettingsPreference;
	private CheckBoxPreference customizedFeatureFilePreference;
    
	private CheckBoxPreference audioSeparationPreference;
	
	private CheckBoxPreference proximitySensorPreference;
	
	private CheckBoxPreference energySavingPreference;
	
    private ListPreference jitterBufferPreference;
    private EditTextPreference anonymousCallPrefixPreference;
    private ListPreference logLevelPreference;
	private CheckBoxPreference callReverseEnabledPreference;
	
	
	/// CLIP Log
	private CheckBoxPreference clipLogPreference;

	/**
	 * Autostart is represented by a lock file named "AutostartFile". The file is acquired or
	 * released only when the requested state differs from isLocked(), so repeating the current
	 * state does nothing. Being static, it needs only a Context, not this activity.
	 */
	public static void setAutostart(final Context context, final boolean autos) {
		final LockFile autostartLock = new LockFile(context, "AutostartFile");
		if (autos != autostartLock.isLocked()) {
			if (autos) {
				FileLogger.logDebug(TAG,"We Create the Auto Lock File");
				autostartLock.acquire();
			} else {
				FileLogger.logDebug(TAG,"We delete the Auto Lock File");
				autostartLock.release();
			}
		}
	}
	
	private void self()
	{
	    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    String[] email;
        if (StringUtils.isOemBranded()) {
            email = new String[] { TRACE_EMAIL };
        }
        else {
            email = new String[] { SUPPORT_EMAIL };
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "log file and crash log file from android client.");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android Trace file");
        ArrayList<Uri> uris1 = new ArrayList<Uri>();
        uris1.add(Uri.parse("file://" + FileLogger.updateWriter()));
        uris1.add(Uri.parse("file://" + LogFile.getFilePath()));
        // CLIP Log feature
        uris1.add(Uri.parse("file://" + ClipLogger.updateWriter()));
        
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris1);
        // The message/rfc822 type targets apps that handle email.
        emailIntent.setType("message/rfc822");
        
        // Any exception from starting the multi-attachment intent, such as no app able to handle
        // it, leads to the fallback below.
        try {
        	startActivity(emailIntent);
        }
        catch (Exception ex)
        {
            StringUtils.logException(TAG, ex);
        	emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "log file from android client.");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android Trace file");
            Uri uri = android.net.Uri.parse("file://" + FileLogger.updateWriter());
            emailIntent.putExtra("android.intent.extra.STREAM", uri);
            emailIntent.setType("text/plain");
            startActivity(emailIntent);
        }
	}

	/**
	 * The method is used to set default values in the entries
	 */
	@Override
	protected final void initPreferences() {
		super.initPreferences();
		// Once the base class has loaded, the stored values are pushed into the widgets; the false
		// result is ignored.
		isSettingsValid();
	}

	/**
	 * Refreshes the preference entries from the stored values
	 */
	@Override
	protected final boolean isSettingsValid() {
		// Stored values are read with defaults of false or the empty string, so an unset key shows
		// unchecked or blank. An exception stops the refresh where it happens and leaves later
		// entries as they were; it is logged, and the method always returns false.
		try {
			((CheckBoxPreference) findPreference(AUTOSTART_KEY))
					.setChecked(preferences.getBoolean(AUTOSTART_KEY, false));
			((CheckBoxPreference) findPreference(OPERATOR_SUPPORT_DIALING_KEY))
					.setChecked(preferences.getBoolean(
							OPERATOR_SUPPORT_DIALING_KEY, false));
			
			// When audio separation is forced, the checkbox shows checked whatever is stored.
			// onPreferenceChange then rejects changes to it, because that key finds no branch.
			if(StringUtils.isAudioSeparationForced())	
			{
			    ((CheckBoxPreference) findPreference(AUDIO_SEPARATION_KEY))
			    .setChecked(true);
			}
			else
			{
			    ((CheckBoxPreference) findPreference(AUDIO_SEPARATION_KEY))
			    .setChecked(preferences.getBoolean(AUDIO_SEPARATION_KEY, false));
			}
			((CheckBoxPreference) findPreference(CUSTOMIZED_FEATURE_FILE_KEY))
			.setChecked(preferences.getBoolean(CUSTOMIZED_FEATURE_FILE_KEY, false));
			((CheckBoxPreference) findPreference(PROXIMITY_SENSOR_KEY))
			.setChecked(preferences.getBoolean(PROXIMITY_SENSOR_KEY, false));
			
			((CheckBoxPreference) findPreference(ENERGY_SAVING_KEY))
			.setChecked(preferences.getBoolean(ENERGY_SAVING_KEY, false));
			
			((CheckBoxPreference) findPreference(CALL_REVERSE_ENABLED_KEY))
            .setChecked(preferences.getBoolean(CALL_REVERSE_ENABLED_KEY, false));
			
			findPreference(PLUS_REPLACEMENT_KEY)
					.setSummary(
							preferences.getString(PLUS_REPLACEMENT_KEY, ""));
			findPreference(MAX_NUMBER_LENGTH_KEY)
					.setSummary(
							preferences.getString(MAX_NUMBER_LENGTH_KEY, ""));
			findPreference(HTTPS_PORT_KEY)
					.setSummary(
							preferences.getString(HTTPS_PORT_KEY, ""));
			findPreference(OTA_URL_KEY)
					.setSummary(
							preferences.getString(OTA_URL_KEY, ""));
			findPreference(FEATURE_ACCESS_NUMBER_KEY)
			.setSummary(
					preferences.getString(FEATURE_ACCESS_NUMBER_KEY, ""));
			// The calling and take number entries are bound only when isAmcPlus() is true, so
			// their summaries are set only then.
			if(StringUtils.isAmcPlus()) {
				findPreference(CALLING_NUMBER_KEY)
				.setSummary(
						preferences.getString(CALLING_NUMBER_KEY, ""));
				findPreference(TAKE_NUMBER_KEY)
				.setSummary(
						preferences.getString(TAKE_NUMBER_KEY, ""));
			}
				
            // The log level summary comes from the stored value mapped through R.array.log_level,
            // while the list's selected value comes from Settings2.getLogLevel(). The jitter
            // buffer below is handled the same way, using Settings2.getJitterBuffer().
            findPreference(LOG_LEVEL_KEY)
            .setSummary(SettingsConfig.getNumericListValue(this, TAG,
                    LOG_LEVEL_KEY, R.array.log_level));	
			
			((ListPreference) findPreference(LOG_LEVEL_KEY))
            .setValue(String.valueOf(Settings2.getLogLevel()));
            
            findPreference(JITTER_BUFFER_KEY)
            .setSummary(
            		preferences.getString(JITTER_BUFFER_KEY, ""));

            findPreference(ANONYMOUS_CALL_PREFIX_KEY) 
            .setSummary(
            		preferences.getString(ANONYMOUS_CALL_PREFIX_KEY, ""));

            
            ((ListPreference) findPreference(JITTER_BUFFER_KEY))
            .setValue(String.valueOf(Settings2.getJitterBuffer()));


			((CheckBoxPreference) findPreference(CLIP_LOG_KEY))
            .setChecked(preferences.getBoolean(CLIP_LOG_KEY, false));

		} catch (Exception e) {
			StringUtils.logException(TAG, e);
		}
		return false;
	}
	@Override
	protected final int getPreferencesResource() {
		// The layout differs by isAmcPlus(); onCreate binds the calling and take number keys only
		// in that case to match.
		return (StringUtils.isAmcPlus()? R.xml.amcplus_misc_settings:R.xml.misc_settings);
	}
	
	@Override
	protected final String getPrefsFileName() {
		// The class tag is returned to the base class as the preferences file name.
		return TAG;
	}
	

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLogger.logVerbose(TAG, "preference is onCreate");
		super.onCreate(savedInstanceState);

		
		// The bind method for each key matches the widget type that isSettingsValid,
		// onPreferenceChange and onPreferenceClick cast that entry to.
		bindCheckBoxPreference(AUTOSTART_KEY);
		bindEditTextPreference(PLUS_REPLACEMENT_KEY);
		bindEditTextPreference(MAX_NUMBER_LENGTH_KEY);
		bindEditTextPreference(HTTPS_PORT_KEY);
		bindPreference(HANDOVER_SETTINGS_KEY);
		bindEditTextPreference(OTA_URL_KEY);
		bindCheckBoxPreference(OPERATOR_SUPPORT_DIALING_KEY);
		bindCheckBoxPreference(AUDIO_SEPARATION_KEY);
		bindEditTextPreference(FEATURE_ACCESS_NUMBER_KEY);
		// Calling and take numbers are bound only for isAmcPlus(), the same condition used to pick
		// the layout.
		if(StringUtils.isAmcPlus()){
			bindEditTextPreference(CALLING_NUMBER_KEY);
			bindEditTextPreference(TAKE_NUMBER_KEY);
		}
		bindPreference(LCR_SETTINGS_KEY);
		bindCheckBoxPreference(CUSTOMIZED_FEATURE_FILE_KEY);
		bindCheckBoxPreference(PROXIMITY_SENSOR_KEY);
		bindCheckBoxPreference(ENERGY_SAVING_KEY);
	    bindListPreference(JITTER_BUFFER_KEY);
	    bindEditTextPreference(ANONYMOUS_CALL_PREFIX_KEY);
	    bindListPreference(LOG_LEVEL_KEY);
		
		bindCheckBoxPreference(CALL_REVERSE_ENABLED_KEY);
		bindCheckBoxPreference(CLIP_LOG_KEY);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Added in group 1 at order 1. The item is then looked up again by ID to set the send
		// icon.
		menu.add(1, MENU_SEND_TRACE, 1, R.string.menu_sendTrace);
		menu.findItem(MENU_SEND_TRACE).setIcon(
				android.R.drawable.ic_menu_send);
		return true;
	}

	/**
	 * This hook is called when a menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		
	    switch (item.getItemId()) {
        case MENU_SEND_TRACE: {
            self();
            break;
        }
        default:
            // Unknown items return false, leaving them to normal menu handling.
            result = false;
        }

		return result;
	}

	/**
	 * Save za entries from the setting screen to the preferences
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Each branch stores the new value under its key, and some apply a side effect. The
		// Boolean and String casts rely on the widget types bound in onCreate. A key with no
		// branch, or audio separation while forced, clears the changed flag and returns false, so
		// the change is rejected. Accepted changes re-run isSettingsValid and then return the base
		// class result.
		boolean result = false;
		setChanged(true);
		FileLogger.logVerbose(TAG, "preference is changed");
		FileLogger.logVerbose(TAG, preference.getKey());
		if (preference.getKey().equals(AUTOSTART_KEY)) {
			final Boolean autos = (Boolean) newValue;
			FileLogger.logVerbose(TAG, AUTOSTART_KEY
					+ " preference is changed to " + autos);
			saveBoolean(AUTOSTART_KEY, autos);
			// The stored flag and the lock file are updated together so both hold the new
			// autostart value.
			setAutostart(this, autos);
		} else if(preference.getKey().equals(PLUS_REPLACEMENT_KEY)){
			FileLogger.logVerbose(TAG, PLUS_REPLACEMENT_KEY
					+ " preference is changed to " + newValue.toString());
			saveString(PLUS_REPLACEMENT_KEY,
					(String) newValue);	
		} else if(preference.getKey().equals(MAX_NUMBER_LENGTH_KEY)){
			FileLogger.logVerbose(TAG, MAX_NUMBER_LENGTH_KEY
					+ " preference is changed to " + newValue.toString());
			saveString(MAX_NUMBER_LENGTH_KEY,
					(String) newValue);	
		} else if(preference.getKey().equals(HTTPS_PORT_KEY)){
			FileLogger.logVerbose(TAG, HTTPS_PORT_KEY
					+ "list preference is changed to " + newValue);
			saveString(HTTPS_PORT_KEY,
					(String) newValue);	

		} else if(preference.getKey().equals(OTA_URL_KEY)){
			FileLogger.logVerbose(TAG, OTA_URL_KEY
					+ "list preference is changed to " + newValue);
			saveString(OTA_URL_KEY,
					(String) newValue);	
		} else if (preference.getKey().equals(OPERATOR_SUPPORT_DIALING_KEY)) {
			FileLogger.logVerbose(TAG, OPERATOR_SUPPORT_DIALING_KEY
					+ " preference is changed to " + newValue.toString());
			final Boolean isSupported = (Boolean) newValue;
			FileLogger.logVerbose(TAG, OPERATOR_SUPPORT_DIALING_KEY
					+ " preference is changed to " + isSupported);
			saveBoolean(OPERATOR_SUPPORT_DIALING_KEY, isSupported);

		} else if (preference.getKey().equals(AUDIO_SEPARATION_KEY) && !StringUtils.isAudioSeparationForced()) {
			FileLogger.logVerbose(TAG, AUDIO_SEPARATION_KEY
					+ "list preference is changed to " + newValue);
			saveBoolean(AUDIO_SEPARATION_KEY,
					(Boolean) newValue);	
		} else if(preference.getKey().equals(JITTER_BUFFER_KEY)){
			FileLogger.logVerbose(TAG, JITTER_BUFFER_KEY
					+ " preference is changed to " + newValue);
			saveString(JITTER_BUFFER_KEY,
					(String) newValue);	
		} else if(preference.getKey().equals(LOG_LEVEL_KEY)){
			// The level is saved before Settings2.getLogLevel() is read for setLogTarget. Any
			// lookup of the stored level inside it therefore sees the new value.
			saveString(LOG_LEVEL_KEY,
					(String) newValue);

			FileLogger.setLogTarget(Settings2.getLogLevel());	
		} else if (preference.getKey().equals(PROXIMITY_SENSOR_KEY)) {
			final Boolean usePSensor = (Boolean) newValue;
			FileLogger.logVerbose(TAG, PROXIMITY_SENSOR_KEY
					+ " preference is changed to " + usePSensor);
			saveBoolean(PROXIMITY_SENSOR_KEY, usePSensor);
		} else if (preference.getKey().equals(ENERGY_SAVING_KEY)) {
			final Boolean energySaving = (Boolean) newValue;
			FileLogger.logVerbose(TAG, ENERGY_SAVING_KEY
					+ " preference is changed to " + energySaving);
			saveBoolean(ENERGY_SAVING_KEY, energySaving);
		} else if (preference.getKey().equals(FEATURE_ACCESS_NUMBER_KEY)) {
			saveString(FEATURE_ACCESS_NUMBER_KEY,
					(String) newValue);
        } else if (preference.getKey().equals(CALLING_NUMBER_KEY)) {
            // Calling and take numbers skip saveString and go to SettingsConfig together with the
            // running SipService instance.
            SettingsConfig.setCallingNumber(SipService.getInstance(), (String)newValue);
            
        } else if (preference.getKey().equals(TAKE_NUMBER_KEY)) {
            SettingsConfig.setTakeNumber(SipService.getInstance(), (String)newValue);
            
        } else if (preference.getKey().equals(CUSTOMIZED_FEATURE_FILE_KEY)) {
        	
        	final Boolean customizedFeatureFile = (Boolean) newValue;
        	FileLogger.logVerbose(TAG,CUSTOMIZED_FEATURE_FILE_KEY + " preference is changed to " + newValue.toString());
			FileLogger.logVerbose(TAG, CUSTOMIZED_FEATURE_FILE_KEY
					+ " preference is changed to " + customizedFeatureFile);
			saveBoolean(CUSTOMIZED_FEATURE_FILE_KEY, customizedFeatureFile);
			// Switching this on starts FeatureManager.downloadFeatures with a true flag. Switching
			// it off only shows the setting_changed message.
			if (customizedFeatureFile) {
	             FileLogger.logDebug(TAG,"@onCreat: about to download the feature file");
	             FeatureManager.downloadFeatures(MiscSettings.this, true);
	        } else {
	            	StringUtils.showMessage(this, getString(R.string.setting_changed));
	        }
        } else if(preference.getKey().equals(ANONYMOUS_CALL_PREFIX_KEY)){
			FileLogger.logVerbose(TAG, ANONYMOUS_CALL_PREFIX_KEY + "list preference is changed to " + newValue);
			saveString(ANONYMOUS_CALL_PREFIX_KEY, (String) newValue);	
        } else if (preference.getKey().equals(CALL_REVERSE_ENABLED_KEY)) {
			final Boolean callReverseEnabled = (Boolean) newValue;
			FileLogger.logVerbose(TAG, CALL_REVERSE_ENABLED_KEY + " preference is changed to " + callReverseEnabled);
			saveBoolean(CALL_REVERSE_ENABLED_KEY, callReverseEnabled);
		} else if (preference.getKey().equals(CLIP_LOG_KEY)) {
			final Boolean clipEnabled = (Boolean) newValue;
			FileLogger.logVerbose(TAG, CLIP_LOG_KEY + " preference is changed to " + clipEnabled);
			saveBoolean(CLIP_LOG_KEY, clipEnabled);
		} else {
			setChanged(false);;
			return result;
		}
		// Runs only for accepted changes, so the summaries reflect the value just saved before the
		// base class sees it.
		isSettingsValid();
		result = super.onPreferenceChange(preference, newValue);
		return result;
	}
	
	/**
	 * Open the coresponding preference settings
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Edit entries are filled with their stored string on each click, so the dialog opens with
		// the saved value. Plus replacement and OTA URL also get plain text input, and the
		// anonymous prefix gets phone input. Handover and LCR open their own activities, and an
		// autostart click is only logged.
		if (preference.getKey().equals(AUTOSTART_KEY)) {
			FileLogger.logVerbose(TAG,
					AUTOSTART_KEY + " preference is clicked");
		} else if (preference.getKey().equals(HANDOVER_SETTINGS_KEY)) {
			Intent settingsActivity = new Intent();
			FileLogger.logVerbose(TAG,
					HANDOVER_SETTINGS_KEY + " preference is clicked");
			settingsActivity.setClass(this, HandoverSettings.class);
			startActivity(settingsActivity);
		} else if (preference.getKey().equals(LCR_SETTINGS_KEY)) {
			Intent settingsActivity = new Intent();
			settingsActivity.setClass(this, LcrSettingsActivity.class);
			startActivity(settingsActivity);
		} else if (preference.getKey().equals(PLUS_REPLACEMENT_KEY)) {
			((EditTextPreference)preference).getEditText().setText(preferences.getString(
					PLUS_REPLACEMENT_KEY, ""));
			((EditTextPreference)preference).getEditText().setInputType(InputType.TYPE_CLASS_TEXT );
			
		} else if (preference.getKey().equals(MAX_NUMBER_LENGTH_KEY)) {
			((EditTextPreference)preference).getEditText().setText(preferences.getString(
					MAX_NUMBER_LENGTH_KEY, ""));
		} else if (preference.getKey().equals(HTTPS_PORT_KEY)) {
			((EditTextPreference)preference).getEditText().setText(preferences.getString(
					HTTPS_PORT_KEY, ""));
			
		} else if (preference.getKey().equals(OTA_URL_KEY)) {
			((EditTextPreference)preference).getEditText().setText(preferences.getString(
					OTA_URL_KEY, ""));
			((EditTextPreference)preference).getEditText().setInputType(InputType.TYPE_CLASS_TEXT );
		} else if (preference.getKey().equals(FEATURE_ACCESS_NUMBER_KEY)) {
			((EditTextPreference)preference).getEditText().setText(preferences.getString(
					FEATURE_ACCESS_NUMBER_KEY, ""));
        } else if (preference.getKey().equals(CALLING_NUMBER_KEY)) {
            ((EditTextPreference)preference).getEditText().setText(preferences.getString(
                    CALLING_NUMBER_KEY, ""));
		} else if (preference.getKey().equals(ANONYMOUS_CALL_PREFIX_KEY)) {
			((EditTextPreference)preference).getEditText().setText(preferences.getString(
					ANONYMOUS_CALL_PREFIX_KEY, ""));
			((EditTextPreference)preference).getEditText().setInputType(InputType.TYPE_CLASS_PHONE );
        } else if (preference.getKey().equals(TAKE_NUMBER_KEY)) {
            ((EditTextPreference)preference).getEditText().setText(preferences.getString(
                    TAKE_NUMBER_KEY, ""));
		} else {
			// Keys with no branch report the click as unhandled.
			return false;
		}
		return true;
	}
}
