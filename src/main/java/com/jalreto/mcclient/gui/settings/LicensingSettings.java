/*
 * Shows licensing details on a preference screen (device ID, install date, expiry or activation
 * state, license key) and lets the user start license key entry. onCreate binds the five keys. If
 * a snapshot survived a configuration change, onCreate also rebuilds an ActivationDialog and
 * reapplies its state; onRetainNonConfigurationInstance supplies that snapshot. initPreferences
 * fills the summaries from stored preferences and sets the activated flag, which onPreferenceClick
 * later reads to allow or skip key entry. The server-based licensing checkbox is saved in
 * onPreferenceChange and re-synced from storage by isSettingsValid.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.ActivationDialog;
import com.jalreto.mcclient.gui.ActivationListener;
import com.jalreto.mcclient.gui.ActivationSnapshot;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;

public class LicensingSettings extends BaseSettingActivity {
	public static final String TAG = "LicensingSettings";

	/**
	 * Each key names both a stored value and an entry in R.xml.licensing_settings, since
	 * findPreference looks the entries up by these strings.
	 */
	public static final String INSTALL_KEY = "install",

			IMEI_KEY = "imei", EXPIRE_KEY = "expire",
			LICENSE_KEY = "license_key",
			SERVER_BASED_LICENSING_KEY = "server_based_licensing";

	Preference installPreference, imeiPreference, expirePreference,
			licenseKeyPreference, serverBasedLicensingPreference;

	/**
	 * Set in initPreferences only when service.isSecure() is false and a non-empty key is stored.
	 * While true, clicking the license key entry starts nothing.
	 */
	private boolean activated = false;
	// Controllers
	ActivationDialog activationController = null;

	/**
	 * One listener per activity instance, handed to every ActivationDialog this screen builds, so
	 * fresh and restored dialogs report to the same object.
	 */
	private ActivationListener activationListener = new LicensingResultListener(
			this);

	/**
	 * The method initialize string entries
	 */
	@Override
	protected final void initPreferences() {
		super.initPreferences();
		// Any failure is logged and leaves the remaining summaries unset. Examples are a null
		// service, a non-numeric stored date or a missing entry.
		try {
			// Three cases lock the checkbox. isAmcPlus() forces it off, an already stored true
			// keeps it on, and SipService.serverLicensingDisabled forces it off. In each case the
			// checkbox mirrors the stored value and is disabled; otherwise it stays editable.
			if (StringUtils.isAmcPlus()) {
				saveBoolean(
						SERVER_BASED_LICENSING_KEY,
						false);
				((CheckBoxPreference) findPreference(SERVER_BASED_LICENSING_KEY))
						.setChecked(preferences.getBoolean(
								SERVER_BASED_LICENSING_KEY, false));
				findPreference(SERVER_BASED_LICENSING_KEY).setEnabled(false);
			}
			else if(preferences.getBoolean(
					SERVER_BASED_LICENSING_KEY, false)) {
					((CheckBoxPreference) findPreference(SERVER_BASED_LICENSING_KEY))
							.setChecked(preferences.getBoolean(
									SERVER_BASED_LICENSING_KEY, false));
					findPreference(SERVER_BASED_LICENSING_KEY).setEnabled(false);
			}
			else if((SipService.serverLicensingDisabled == true)){
				saveBoolean(
						SERVER_BASED_LICENSING_KEY,
						false);
				((CheckBoxPreference) findPreference(SERVER_BASED_LICENSING_KEY))
						.setChecked(preferences.getBoolean(
								SERVER_BASED_LICENSING_KEY, false));
				findPreference(SERVER_BASED_LICENSING_KEY).setEnabled(false);
			}
			// The device ID from TelephonyManager becomes the summary of the IMEI entry.
			TelephonyManager phoneMngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = phoneMngr.getDeviceId();
			Preference imeiPreference = (Preference) findPreference(IMEI_KEY);
			imeiPreference.setSummary(imei);

			// The install date is stored as a string of epoch milliseconds. The "-1" default or
			// any value of zero or below skips formatting and leaves the summary as it was.
			long installDate = Long.parseLong(preferences.getString(
					INSTALL_KEY, "-1"));
			if (installDate > 0) {
				// Get the date format as defined in prefs
				java.text.DateFormat formatter = android.text.format.DateFormat
						.getMediumDateFormat(this);
				// format the date
				String dateString = formatter.format(new Date(installDate));
				Preference preferenceInstalDate = (Preference) findPreference(INSTALL_KEY);
				preferenceInstalDate.setSummary(dateString);
			}
			ISipService service = MCClient.getSipService();
			String licenseKey = preferences.getString(LICENSE_KEY, "");
			FileLogger.logDebug(TAG, "service.isActivationNeeded(): "
					+ service.isSecure());
			FileLogger.logDebug(TAG, "licenseKey present: "
					+ (licenseKey != null && !licenseKey.equals("")));
			// A stored key alone is not enough: with isSecure() true the screen still treats the
			// device as not activated.
			activated = !service.isSecure() // Activation needed var
					&& licenseKey != null // Activation key
					&& !licenseKey.equals("");

			if (!activated) {
				// The stored expire value is added to the current time, so a stored 86400000 shows
				// the date one day from now. Zero or below, including the -1 default, shows
				// "Expired".
				long expireDate = Long.parseLong(preferences.getString(
						EXPIRE_KEY, "-1"));
				if (expireDate > 0) {
					// Get the date format as defined in prefs
					expireDate += System.currentTimeMillis();
					java.text.DateFormat formatter = android.text.format.DateFormat
							.getMediumDateFormat(this);
					// format the date
					String dateString = formatter.format(new Date(expireDate));
					Preference preferenceExpDate = (Preference) findPreference(EXPIRE_KEY);
					preferenceExpDate.setSummary(dateString);
				} else {
					Preference preferenceExpDate = (Preference) findPreference(EXPIRE_KEY);
					preferenceExpDate.setSummary("Expired");
				}
			} else {
				Preference preferenceExpDate = (Preference) findPreference(EXPIRE_KEY);
				preferenceExpDate.setSummary(R.string.already_activated);
				// The key text is shown only when isAmcPlus() is false.
				if (!StringUtils.isAmcPlus()) {
					Preference preferenceLicenseKey = (Preference) findPreference(LICENSE_KEY);
					preferenceLicenseKey.setSummary(licenseKey);
				}
			}

		} catch (Exception e) {
			FileLogger.logException(e);
		}
	}
	
	/**
	 * Copies the stored server licensing value back into the checkbox and always returns false;
	 * onPreferenceChange calls it right after saving.
	 */
	@Override
	protected final boolean isSettingsValid() {
		 
		((CheckBoxPreference) findPreference(SERVER_BASED_LICENSING_KEY))
		.setChecked(preferences.getBoolean(
				SERVER_BASED_LICENSING_KEY, false));
        return false;
	}
	
	@Override
	protected final int getPreferencesResource() {
		return R.xml.licensing_settings;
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
		bindPreference(INSTALL_KEY);
		bindPreference(IMEI_KEY);
		bindPreference(EXPIRE_KEY);
		bindPreference(LICENSE_KEY);
		bindPreference(SERVER_BASED_LICENSING_KEY);
		FileLogger.logVerbose(TAG, "preference is onCreate1.5");
		FileLogger.logVerbose(TAG, "preference is onCreate2");

		// A non-null value is the ActivationSnapshot from onRetainNonConfigurationInstance. The
		// dialog is rebuilt against the current service, then restoreState and reapplyState run in
		// that order.
		Object data = this.getLastNonConfigurationInstance();
		FileLogger.logVerbose(TAG, "preference is onCreate3");
		if (data != null) {
			ActivationSnapshot activationInfo = (ActivationSnapshot) data;

			// Specify the target Sip service which is used to verify
			// the activation key
			ISipService service = MCClient.getSipService();
			activationController = new ActivationDialog(this, service,
					activationListener);
			FileLogger.logVerbose(TAG, "preference is onCreate4");
			activationController.restoreState(activationInfo);
			activationController.reapplyState();
		}

		FileLogger.logVerbose(TAG, "preference is onCreate5");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only the server licensing key is saved. Any other key clears the changed flag and
		// returns false, so the change is rejected.
		boolean result = false;
		setChanged(true);
		FileLogger.logVerbose(TAG, "preference is changed");
		FileLogger.logVerbose(TAG, preference.getKey());
		if (preference.getKey().equals(SERVER_BASED_LICENSING_KEY)) {
			final Boolean enableSoftphone = (Boolean) newValue;
			FileLogger.logVerbose(TAG, SERVER_BASED_LICENSING_KEY
					+ " preference is changed to " + enableSoftphone);
			saveBoolean(
					SERVER_BASED_LICENSING_KEY,
					enableSoftphone);
			isSettingsValid();
			result = super.onPreferenceChange(preference, newValue);
		} else {
			setChanged(false);;
		}
		return result;
	}
	
	/**
	 * Starts the license key entry when the license key preference is clicked
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean processed = true;

		if (preference.getKey().equals(LICENSE_KEY)) {
			// Key entry starts only while not activated. The listener is attached after
			// construction with setListener, and the click counts as processed either way.
			if (activated == false) {
				// Specify the target Sip service which is used to verify
				// the activation key
				ISipService service = MCClient.getSipService();
				this.activationController = new ActivationDialog(this, service,
						null);
				this.activationController.setListener(activationListener);
				this.activationController.startKeyEntry();
			}
		} else {
			processed = false;
		}

		return processed;
	}

	/**
	 * Keeps the activation state across configuration changes
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Null when no dialog was ever created, which makes onCreate skip restoration.
		ActivationSnapshot activationInfo = null;
		if (activationController != null) {
			activationInfo = activationController.saveState();
		}
		return activationInfo;
	}
}
