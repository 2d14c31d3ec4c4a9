/*
 * SIP account and audio settings screen stored in the SipSettings preferences file.
 * isSettingsValid rebuilds each summary from the stored strings, masks the password through
 * formatPassword, and takes list and checkbox state from Settings2; it runs after setup and after
 * every change. onPreferenceClick preloads edit fields with the stored text and a fitting input
 * type and reselects list entries, falling back to TCP or the ulaw codec when the stored value is
 * not in the list. needsServerReinit always reports true, and a protocol change also requests one
 * restart through shouldRestartOnChange.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

public class SipSettingsActivity extends BaseSettingActivity {

    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_REGISTRAR = "registrar";
    public static final String KEY_PORT = "port";
    public static final String KEY_PROTOCOLS = "protocols";
    public static final String KEY_VOIP_CODEC = "pref_voip_codec";
    public static final String KEY_MIC_VOLUME = "mic_volumn";
    public static final String KEY_ECHO_CANCELLATION = "echo_cancellation";
    public static final String KEY_LOCAL_IP = "local_ip";
    public static final String KEY_LOCAL_PORT = "local_port";

    private static final String TAG = "SipSettingsActivity";

    private ListPreference protocolsPreference;
    private EditTextPreference usernamePreference;
    private EditTextPreference passwordPreference;
    private EditTextPreference registrarPreference;
    private EditTextPreference portPreference;
    private ListPreference voipCodecPreference;
    private ListPreference micVolumePreference;
    private CheckBoxPreference echoCancellationPreference;

    /**
     * Set by a protocol change and cleared when shouldRestartOnChange reads it, so each such
     * change yields at most one restart request.
     */
    private boolean protocolsChanged = false;

    // the stored volume is offset by 2 against the index of the mic_volume array
    private String self() {
    	// Example: a stored volume of -2 reads array index 0 and a stored 0 reads index 2; a value
    	// below -2 or past the array end throws.
    	return this.getResources().getStringArray(R.array.mic_volume)[SettingsConfig.getIntValue(this, "SipSettings", KEY_MIC_VOLUME)+2];
    }
    
    @Override
    protected final void initPreferences() {
        super.initPreferences();
        try {
            // isSettingsValid has no catch of its own, so a missing preference or failed cast is
            // logged here instead of ending setup.
            isSettingsValid();
        } catch (Exception e) {
            StringUtils.logException(TAG, e);
        }
    }

    @Override
    protected final boolean isSettingsValid() {
        FileLogger.logError(TAG," updateConfigAndScreen() ");
        (findPreference(KEY_REGISTRAR)).setSummary(preferences.
                getString(KEY_REGISTRAR, ""));
        (findPreference(KEY_PORT)).setSummary(preferences.
                getString(KEY_PORT, ""));
        (findPreference(KEY_USERNAME)).setSummary(preferences.
                getString(KEY_USERNAME, ""));
        (findPreference(KEY_PASSWORD)).setSummary(StringUtils.formatPassword(preferences.getString(KEY_PASSWORD, "")));
        (findPreference(KEY_PROTOCOLS)).setSummary(preferences.
                getString(KEY_PROTOCOLS, ""));
        (((ListPreference)findPreference(KEY_PROTOCOLS))).setValue(Settings2.getTransportProtocol().toUpperCase());
        (findPreference(KEY_VOIP_CODEC)).setSummary(preferences.getString(KEY_VOIP_CODEC, ""));
        (((ListPreference)findPreference(KEY_MIC_VOLUME))).setValue(""+Settings2.getMicVolume());
        (findPreference(KEY_MIC_VOLUME)).setSummary(self());
        // The checkbox is enabled every time, and its state comes from Settings2 rather than the
        // preferences file.
        final CheckBoxPreference preference = (CheckBoxPreference)findPreference(KEY_ECHO_CANCELLATION);
        preference.setEnabled(true);
        preference.setChecked(Settings2.isEchoCancellationEnabled());
        // Always true; the callers in this class ignore it.
        return true;
    }

    @Override
    protected final boolean needsServerReinit() {
        // Always true, unlike the other screens, which report a flag set by specific changes.
        return true;
    }

    @Override
    protected final int getPreferencesResource() {
        return R.xml.sip_setting_preference;
    }

    @Override
    protected final String getPrefsFileName() {
        return "SipSettings";
    }

    @Override
    protected final boolean shouldRestartOnChange() {
        // Read-and-clear: after this call the flag reports false until the protocol changes again.
        boolean result = protocolsChanged;
        protocolsChanged = false;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLogger.logVerbose(TAG,"preference is onCreate");
        super.onCreate(savedInstanceState);
        this.bindEditTextPreference(KEY_REGISTRAR);
        this.bindEditTextPreference(KEY_PORT);
        this.bindEditTextPreference(KEY_USERNAME);
        this.bindEditTextPreference(KEY_PASSWORD);
        this.bindListPreference(KEY_PROTOCOLS);
        this.bindListPreference(KEY_VOIP_CODEC);
        this.bindListPreference(KEY_MIC_VOLUME);
        this.bindCheckBoxPreference(KEY_ECHO_CANCELLATION);

        // The codec list is filled at runtime; entries and values are the same names, so the
        // stored value is the codec name itself.
        voipCodecPreference = (ListPreference)findPreference(KEY_VOIP_CODEC);
        voipCodecPreference.setEntries(StringUtils.getCodecNames());
        voipCodecPreference.setEntryValues(StringUtils.getCodecNames()); // set value to be the same as name
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Marked changed first; the else branch undoes this for unknown keys, which still reach
        // the refresh and the base class.
        setChanged(true);
        FileLogger.logVerbose(TAG,"preference is changed");
        FileLogger.logVerbose(TAG,preference.getKey());
        if (preference.getKey().equals(KEY_REGISTRAR)) {
            FileLogger.logVerbose(TAG,KEY_REGISTRAR+" preference is changed to " + newValue.toString());
            saveString(KEY_REGISTRAR, (String)newValue);
        } else if (preference.getKey().equals(KEY_PORT)) {
            FileLogger.logVerbose(TAG,KEY_PORT+" preference is changed to " + newValue.toString());
            saveString(KEY_PORT, (String)newValue);
        } else if (preference.getKey().equals(KEY_USERNAME)) {
            FileLogger.logVerbose(TAG,KEY_USERNAME+" preference is changed to " + newValue.toString());
            saveString(KEY_USERNAME, (String)newValue);
        } else if (preference.getKey().equals(KEY_PASSWORD)) {
            // The password value is left out of the log, unlike the other fields.
            FileLogger.logVerbose(TAG,KEY_PASSWORD+" preference is changed");
            saveString(KEY_PASSWORD, (String)newValue);
        } else if (preference.getKey().equals(KEY_PROTOCOLS)) {
            // Only the protocol key sets the restart flag.
            protocolsChanged = true;
            FileLogger.logVerbose(TAG,KEY_PROTOCOLS+"list preference is changed to " + newValue);
            saveString(KEY_PROTOCOLS, (String)newValue);
        } else if (preference.getKey().equals(KEY_VOIP_CODEC)) {
            FileLogger.logVerbose(TAG,KEY_VOIP_CODEC+" preference is changed");
            saveString(KEY_VOIP_CODEC, (String)newValue);
        } else if (preference.getKey().equals(KEY_MIC_VOLUME)) {
            FileLogger.logVerbose(TAG, KEY_MIC_VOLUME + " preference is changed");
            // The mic volume is saved as the list's string value; self later reads it back as an
            // int.
            saveString(KEY_MIC_VOLUME, (String)newValue);
        } else if (preference.getKey().equals(KEY_ECHO_CANCELLATION)) {
        	Boolean newVal = (Boolean)newValue;
            FileLogger.logVerbose(TAG,KEY_ECHO_CANCELLATION + " preference is changed to " + newVal);
            // Stored as a boolean, while every other key in this method is stored as a string.
            saveBoolean(KEY_ECHO_CANCELLATION, newVal);
        } else {
            setChanged(false);
        }

        // The refresh runs before the base class for every key, so all summaries are rebuilt after
        // each change.
        isSettingsValid();
        return super.onPreferenceChange(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // Each edit field is preloaded from the stored value, showing NOT EXISTS when the key
            // has never been saved.
            if (preference.getKey().equals(KEY_REGISTRAR)) {
                FileLogger.logVerbose("SystemSetting","registrar preference is clicked");
                (((EditTextPreference)preference).getEditText()).setText(preferences.getString(KEY_REGISTRAR, "NOT EXISTS"));
                (((EditTextPreference)preference).getEditText()).setInputType(InputType.TYPE_CLASS_TEXT);
                return true;
            } else if (preference.getKey().equals(KEY_PORT)) {
                // The port field takes numeric input; registrar and username take plain text.
                FileLogger.logVerbose("SystemSetting","port preference is clicked");
                (((EditTextPreference)preference).getEditText()).setText(preferences.getString(KEY_PORT, "NOT EXISTS"));
                (((EditTextPreference)preference).getEditText()).setInputType(InputType.TYPE_CLASS_NUMBER);
                return true;
            } else if (preference.getKey().equals(KEY_USERNAME)) {
                FileLogger.logVerbose("SystemSetting","username preference is clicked");
                (((EditTextPreference)preference).getEditText()).setText(preferences.getString(KEY_USERNAME, "NOT EXISTS"));
                (((EditTextPreference)preference).getEditText()).setInputType(InputType.TYPE_CLASS_TEXT);
                return true;
            } else if (preference.getKey().equals(KEY_PASSWORD)) {
                (((EditTextPreference)preference).getEditText()).setText(preferences.getString(KEY_PASSWORD, ""));
                (((EditTextPreference)preference).getEditText()).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // The password branch preloads the stored password, empty when unset, with a
                // password input type that hides the typed characters.
                return true;
            } else if (preference.getKey().equals(KEY_PROTOCOLS)) {
                // If the stored protocol is not among the entry values, findIndexOfValue gives -1
                // and the TCP entry is chosen instead.
                int selected = (((ListPreference)preference).findIndexOfValue(preferences.getString(KEY_PROTOCOLS, "TCP")));
                if (selected == -1)
                    selected = (((ListPreference)preference).findIndexOfValue("TCP"));
                ((ListPreference)preference).setValueIndex(selected);
                return true;
            } else if(preference.getKey().equals(KEY_VOIP_CODEC)) {
                // Same fallback for the codec, with the ulaw string resource as both the default
                // and the fallback value.
                int selected = (((ListPreference)preference).findIndexOfValue
                	(preferences.getString(KEY_VOIP_CODEC, getResources().getString(R.string.settings_voip_codec_ulaw))));
                if (selected==-1) {
                    selected = ((ListPreference)preference).findIndexOfValue
                    	(getResources().getString(R.string.settings_voip_codec_ulaw));
                }
                ((ListPreference)preference).setValueIndex(selected);
                return true;
            } else if(preference.getKey().equals(KEY_ECHO_CANCELLATION)) {
                FileLogger.logVerbose(TAG, KEY_ECHO_CANCELLATION + " preference is clicked.");
                // The echo cancellation click is only logged and reported as handled.
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as a cast on a preference of another type, is logged and the click
            // reported unhandled.
            StringUtils.logException(TAG, "failed to open setting for editing", e);
        }
        // Keys without a branch above also end here and return false.
        return false;
    }

}
