/*
 * Top-level settings screen: most entries open sub-settings activities on click, while dial mode
 * and network mode are list values edited in place and stored in the MainSettings preferences. The
 * options menu offers feature, OTA and LCR downloads and a factory reset. A static handle to the
 * latest instance lets other code reach the screen, and the OTA download passes that handle rather
 * than this. Only a network mode change sets the flag that needsServerReinit reports.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.LcrTable;
import com.jalreto.util.StringUtils;

/**
 * Main settings screen.
 */
public class SettingsScreen extends BaseSettingActivity {

    public static final String KEY_SIP_SETTINGS = "settings_sip_settings";
    public static final String KEY_ENTERPRISE_NUMBERS = "settings_enterprise_numbers";
    public static final String KEY_NETWORK_SETTINGS = "settings_network_settings";
    public static final String KEY_DIAL_MODE = "settings_dial_mode";
    public static final String KEY_NETWORK_MODE = "settings_network_mode";
    public static final String KEY_MISC_SETTINGS = "settings_misc_settings";
    public static final String KEY_LICENSING_SETTINGS = "settings_licensing_settings";
    public static final String KEY_IM = "settings_im";
    public static final String KEY_ABOUT_INFO = "settings_about_info";

    private static final int MENU_FACTORY_RESET = 1;
    private static final int MENU_LCR_DOWNLOAD = 2;
    private static final int MENU_FEATURE_DOWNLOAD = 3;
    private static final int MENU_OTA_DOWNLOAD = 4;

    private static final String TAG = "SettingsScreen";

    /**
     * Latest constructed instance; null after that instance is destroyed, until another is
     * constructed.
     */
    private static SettingsScreen instance = null;
    public static SettingsScreen self() { return instance; }

    private ListPreference networkModePreference;
    private Preference sipPreference;
    private Preference networkSettingsPreference;
    private ListPreference dialModePreference;
    private Preference miscPreference;
    private Preference licensingPreference;
    private Preference aboutPreference;
    private Preference imPreference;
    private Preference enterpriseNumbersPreference;

    /**
     * Set by a network mode change and never cleared in this class; a dial mode change does not
     * set it.
     */
    private boolean networkModeChanged = false;

	/**
	 * Each new instance replaces the static handle. onDestroy clears it while it still points here.
	 */
	public SettingsScreen() {
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// When screens overlap, an older one being destroyed must not clear the handle that a
		// newer one has already set.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void startFactoryReset() {
		final FactoryResetDialog frd = new FactoryResetDialog(this);
		frd.showFactoryReset();
	}

    /**
     * Being static, it passes the static handle, which is the most recently constructed screen and
     * not necessarily the one whose menu was used.
     */
    private static void performOtaUpdate() {
    	StringUtils.triggerDownload(instance, false);
	}

	private void downloadFeatureFile() {
		FileLogger.logDebug("SettingScreen", "@onCreat: about to download the feature file");
		FeatureManager.downloadFeatures(this, true);
    }
	
	private void downloadLcrFile() {
		LcrTable.downloadLcrTable(this, true);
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
        // Summaries come from the stored numeric values mapped through the arrays, while the
        // selected values come from Settings2.
        findPreference(KEY_DIAL_MODE).setSummary(SettingsConfig.getNumericListValue(this, "MainSettings", KEY_DIAL_MODE, R.array.dial_modes));
        ((ListPreference)findPreference(KEY_DIAL_MODE)).setValue(""+Settings2.getDialMode());
        findPreference(KEY_NETWORK_MODE).setSummary(SettingsConfig.getNumericListValue(this, "MainSettings", KEY_NETWORK_MODE, R.array.network_modes));
        ((ListPreference)findPreference(KEY_NETWORK_MODE)).setValue(""+Settings2.getNetworkMode());
        // Always false; the callers in this class ignore it.
        return false;
    }

    @Override
    protected final boolean needsServerReinit() {
        return networkModeChanged;
    }

    @Override
    protected final int getPreferencesResource() {
        return R.xml.settings_screen;
    }

    @Override
    protected final String getPrefsFileName() {
        // The same file name is used for the summary lookups in isSettingsValid.
        return "MainSettings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLogger.logVerbose(TAG,"preference is onCreate");
        super.onCreate(savedInstanceState);
        // Binding stops at the first failure, so later entries stay unbound but the screen still
        // opens.
        try {
			this.bindPreference(KEY_ENTERPRISE_NUMBERS);
			this.bindListPreference(KEY_NETWORK_MODE);
			this.bindPreference(KEY_SIP_SETTINGS);
			this.bindPreference(KEY_NETWORK_SETTINGS);
			this.bindListPreference(KEY_DIAL_MODE);
			this.bindPreference(KEY_MISC_SETTINGS);
			this.bindPreference(KEY_LICENSING_SETTINGS);
			this.bindPreference(KEY_ABOUT_INFO);

            // When IM is disabled the IM entry gets no binding from this screen.
            if (!StringUtils.isImDisabled()) {
			    this.bindPreference(KEY_IM);
            }
		} catch (final Exception e) {
			StringUtils.logException(TAG, e);
		}
    }

    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The ids added here match the MENU_ constants that onOptionsItemSelected switches on.
		menu.add(0, MENU_FEATURE_DOWNLOAD, 0, R.string.menu_feature_download);
        menu.findItem(MENU_FEATURE_DOWNLOAD).setIcon(android.R.drawable.ic_menu_add);

        menu.add(0, MENU_OTA_DOWNLOAD, 0, R.string.menu_ota_download);
        menu.findItem(MENU_OTA_DOWNLOAD).setIcon(android.R.drawable.ic_menu_upload);

        menu.add(0, MENU_FACTORY_RESET, 0, R.string.menu_factory_reset);
        menu.findItem(MENU_FACTORY_RESET).setIcon(android.R.drawable.ic_menu_revert);

		menu.add(0, MENU_LCR_DOWNLOAD, 0, R.string.menu_lcr_download);
        menu.findItem(MENU_LCR_DOWNLOAD).setIcon(android.R.drawable.ic_menu_agenda);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Unknown ids return false so other handlers can process them.
		boolean processed = true;
		switch (item.getItemId()) {
			case MENU_FACTORY_RESET:
				startFactoryReset();
				break;
			case MENU_OTA_DOWNLOAD:
				performOtaUpdate();
				break;
			case MENU_FEATURE_DOWNLOAD:
				downloadFeatureFile();
				break;
			case MENU_LCR_DOWNLOAD:
				downloadLcrFile();
				break;
			default:
				processed = false;
				break;
		}
		return processed;
	}

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        FileLogger.logError(TAG,"onPreferenceChange");
        // Marked changed first; the else branch undoes this for keys saved nowhere here.
        setChanged(true);
        FileLogger.logVerbose(TAG,"preference is changed");
        FileLogger.logVerbose(TAG,preference.getKey());
        if (preference.getKey().equals(KEY_NETWORK_MODE)) {
            FileLogger.logVerbose(TAG,KEY_NETWORK_MODE+" preference is changed to " + newValue.toString());
            saveString(KEY_NETWORK_MODE, (String)newValue);
            // Only a network mode change asks for a server reinit; a dial mode change is saved
            // without it.
            networkModeChanged = true;
        } else if (preference.getKey().equals(KEY_DIAL_MODE)) {
            FileLogger.logVerbose(TAG,KEY_DIAL_MODE+" preference is changed to " + newValue.toString());
            saveString(KEY_DIAL_MODE, (String)newValue);
        } else {
            // Unlike NetworkSettings, unknown keys still fall through to the refresh and the base
            // class.
            setChanged(false);
        }

        isSettingsValid();
        // The refresh runs before the base class for every key, so the list summaries are rebuilt
        // even when nothing was saved.
        return super.onPreferenceChange(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // One intent is reused; only its target class changes with the key.
        Intent intent = new Intent();
        String prefKey = preference.getKey();
        FileLogger.logInfo(TAG,"onPreferenceClick: "+prefKey);
        try {
            if (prefKey.equals(KEY_ENTERPRISE_NUMBERS)) {
                intent.setClass(this, FMCNumberSettings.class);
                startActivity(intent);
            } else if (prefKey.equals(KEY_SIP_SETTINGS)) {
                intent.setClass(this,SipSettingsActivity.class);
                startActivity(intent);
            } else if (prefKey.equals(KEY_NETWORK_SETTINGS)) {
                intent.setClass(this,NetworkSettings.class);
                startActivity(intent);
            } else if (prefKey.equals(KEY_DIAL_MODE)) {
                FileLogger.logVerbose(TAG,KEY_DIAL_MODE + " preference is clicked");
            } else if (prefKey.equals(KEY_NETWORK_MODE)) {
                FileLogger.logVerbose(TAG,KEY_NETWORK_MODE + " preference is clicked ");
            } else if (prefKey.equals(KEY_MISC_SETTINGS)) {
                FileLogger.logVerbose(TAG,KEY_MISC_SETTINGS + " preference is clicked");
                intent.setClass(this, MiscSettings.class);
                startActivity(intent);
            } else if (prefKey.equals(KEY_LICENSING_SETTINGS)) {
                intent.setClass(this, LicensingSettings.class);
                startActivity(intent);
            } else if (prefKey.equals(KEY_ABOUT_INFO)) {
                intent.setClass(this,AboutInfo.class);
                startActivity(intent);
            } else if (prefKey.equals(KEY_IM)) {
                intent.setClass(this,IMSettings.class);
                startActivity(intent);
            }
        } catch (final Exception e) {
            // A failed activity start is logged instead of crashing the screen.
            StringUtils.logException(TAG, e);
        }
        // Returns false for every key, including those that started an activity.
        return false;
    }
}
