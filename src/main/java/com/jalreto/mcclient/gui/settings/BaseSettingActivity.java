/*
 * Base for preference screens stored in a private SharedPreferences file named by the subclass.
 * onCreate inflates the subclass's XML and then opens the file along with a single shared editor.
 * Subclasses register rows through the bind helpers so that this activity receives their click and
 * change events. On Back it copies the file from its internal path to an external path, asks the
 * SIP service to flush, and refreshes the service wrapper when needsServerReinit returns true.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * Base class for preference-based activities backed by a shared preferences file.
 *
 * abstract methods getPrefsFileName(), getPreferencesResource() and isSettingsValid() must be implemented.
 *
 */
public abstract class BaseSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

    /**
     * Null until initPreferences runs in onCreate. Both fields are replaced whenever
     * reloadSettings is called.
     */
    public SharedPreferences			preferences;
    public SharedPreferences.Editor		editor;

    private String logTag = "BaseSettingActivity";

    /**
     * Set through setChanged.
     */
    protected boolean changed = false;

    /**
     * The key must name a PreferenceScreen. Any other type fails the cast, and a missing key
     * leaves screen null before the listener calls.
     */
    private void setupScreenListeners(String key) {
        PreferenceScreen screen = (PreferenceScreen) findPreference(key);
        screen.setOnPreferenceChangeListener(this);
        screen.setOnPreferenceClickListener(this);
    }

    private BaseSettingActivity self()
    {
        return this;
    }

    protected abstract String getPrefsFileName();
    protected boolean shouldRestartOnChange() {
        return false;
    }

    protected void initPreferences() {
		FileLogger.logDebug(logTag, "::::initPreferences::::");
        FileLogger.logDebug(logTag, "getSharedPrefXMLName: " + getPrefsFileName());

        // Android stores this file as the given name plus ".xml", which is the file name onKeyDown
        // copies.
        preferences = this.getSharedPreferences(getPrefsFileName(), MODE_PRIVATE);
        editor = preferences.edit();
    }

    protected final void setChanged(Boolean changed) {
		this.changed = changed;
	}

	/**
	 * Throws if the key is absent, because findPreference then returns null.
	 */
	protected final void bindPreference(String key) {
        Preference myPref = (Preference) findPreference(key);
        myPref.setOnPreferenceChangeListener(this);
        myPref.setOnPreferenceClickListener(this);
	}

	/**
	 * The only bind helper that quietly skips a key not present in the screen.
	 */
	protected final void bindEditTextPreference(String key) {
		EditTextPreference editTextPref = (EditTextPreference) findPreference(key);
        if(editTextPref != null) {
            editTextPref.setOnPreferenceChangeListener(this);
            editTextPref.setOnPreferenceClickListener(this);
        }
    }

	protected final void bindCheckBoxPreference(String key) {
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
		checkBoxPreference.setOnPreferenceChangeListener(this);
		checkBoxPreference.setOnPreferenceClickListener(this);
    }

    protected final void bindListPreference(String key) {
        ListPreference listPreference = (ListPreference)findPreference(key);
        listPreference.setOnPreferenceChangeListener(this);
        listPreference.setOnPreferenceClickListener(this);
    }

    protected abstract int getPreferencesResource();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An inflation failure is logged rather than thrown, so initPreferences still runs,
        // possibly with an empty screen.
        try {
            addPreferencesFromResource(getPreferencesResource());
        }
        catch (Exception ex){
            StringUtils.logException(logTag, ex);
        }

        initPreferences();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileLogger.logDebug(logTag, "KeyEvent.KEYCODE_BACK; save config;");
            // The preferences file is copied to external storage before the service flush.
            StringUtils.copyFile(StringUtils.getInternalPath(getPrefsFileName()+".xml"), StringUtils.getExternalPath(getPrefsFileName()+".xml"));
            // The outer catch keeps failures in the wrapper or in refresh from stopping Back;
            // super.onKeyDown is always reached.
            try{
                SipServiceWrapper wrapper=SipServiceWrapper.getInstance();

                // save all settings for service
                try {
                    wrapper.getService().flush();
                } catch (RemoteException e) {
                    FileLogger.logException(e);
                }

                // Subclasses override needsServerReinit to return true when their settings need
                // the wrapper refreshed after the flush.
                if (needsServerReinit()) {
                    FileLogger.logDebug(logTag, "isReinitializeServerNeeded()");
                    wrapper.refresh();
                }
            }
            catch (Exception ex){
                StringUtils.logException(logTag, ex);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    protected boolean needsServerReinit() {
		return false;
	}

    /**
     * Reads the preferences file again, so values written elsewhere (OTA, provisioning SMS) are
     * what the screen works with.
     */
    protected void reloadSettings() {
        initPreferences();
    }

    protected abstract boolean isSettingsValid();

    /**
     * Called when a preference is clicked.
     */
	@Override
	public boolean onPreferenceClick(Preference arg0) {
        FileLogger.logError(logTag, "onPreferenceClick");
		return false;
	}

    /**
     * Called when a preference is changed.
     */
    @Override
	public boolean onPreferenceChange(Preference mOutbound, Object newValue) {
        // Returning true lets the framework store the new value. When shouldRestartOnChange is
        // true, a relogin is requested first.
        FileLogger.logError(logTag, "onPreferenceChange");

        if (shouldRestartOnChange())
        {
            // log out and log in required
            StringUtils.requestRelogin(this);
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogger.logError(logTag, "onStop(): " + preferences.toString());
    }

    /**
     * commit() writes synchronously, so each call rewrites the file before returning.
     */
    public final void saveString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public final void saveBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
}
