/*
 * Holds the twelve settings sections of the client configuration and fills them from storage in a
 * fixed order: the internal config file first, then the sdcard backup, then the bundled default
 * resource. Loading and saving hand this manager itself to ConfigReader and ConfigWriter.
 * writeConfig saves to internal storage first and then to a sdcard copy, reporting the two
 * outcomes separately through WriteStatus. The ConfigStub overrides return the same section
 * objects as the plain getters, so both getter families share one set of state. start and stop
 * each visit all twelve sections in one fixed order.
 */
package com.jalreto.config2;

import android.content.Context;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.callsettings.CallOptions;
import com.jalreto.callsettings.DeviceSettings;
import com.jalreto.callsettings.FmcNumbers;
import com.jalreto.callsettings.HandoverConfig;
import com.jalreto.callsettings.IFMCNumbersOptions;
import com.jalreto.callsettings.IHandoverConfig;
import com.jalreto.callsettings.LicensingData;
import com.jalreto.callsettings.LicensingData2;
import com.jalreto.callsettings.MiscData;
import com.jalreto.callsettings.MiscDataService;
import com.jalreto.callsettings.MiscSettings2;
import com.jalreto.callsettings.ModePreferences;
import com.jalreto.callsettings.OtaRegistration;
import com.jalreto.callsettings.OtaRegistrationData;
import com.jalreto.callsettings.ProxyRegistration;
import com.jalreto.callsettings.SupportedFeatures;
import com.jalreto.callsettings.UserInfo;
import com.jalreto.callsettings.UserProfile;
import com.jalreto.callsettings.UserProfileData;
import com.jalreto.mcclient.gui.ralvinix.ISettingsService;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ConfigManager extends ConfigStub {

	private static final String TAG = "UAConfig";

	/**
	 * Each of the twelve section fields is assigned only in a constructor and never reassigned in
	 * this class, so references handed out by the getters stay tied to this manager for its whole
	 * lifetime.
	 */
	private UserProfile generalSettings;
	private UserInfo telephonySettings;
	private ProxyRegistration callSettings;
	private CallOptions accountSettings;
	private FmcNumbers audioSettings;
	private SupportedFeatures dialingSettings;
	private ModePreferences securitySettings;
	private HandoverConfig sipSettings;
	private LicensingData contactsSettings;
	private MiscSettings2 callLogSettings;
	private OtaRegistration presenceSettings;
	private com.jalreto.mcclient.gui.ralvinix.MiscSettings2 guiSettings;

	/**
	 * Creates empty sections and reads nothing from storage; loading is left to a later loadConfig
	 * call.
	 */
	public ConfigManager() {
		generalSettings = new UserProfile();
		telephonySettings = new UserInfo();
		callSettings = new ProxyRegistration();
		accountSettings = new CallOptions();
		audioSettings = new FmcNumbers();
		dialingSettings = new SupportedFeatures();
		securitySettings = new ModePreferences();
		sipSettings = new HandoverConfig();
		contactsSettings = new LicensingData();
		callLogSettings = new MiscSettings2();
		presenceSettings = new OtaRegistration();
		guiSettings = new com.jalreto.mcclient.gui.ralvinix.MiscSettings2();
	}

	public ConfigManager(Context context) {
		// Chaining to this() first makes every section exist before loadConfig passes this object
		// to ConfigReader.
		this();
		loadConfig(context);
	}

	private ConfigManager(ConfigManager rhs) {
		// Each section is built through its own type's constructor taking the source section, so
		// the new manager holds new section objects rather than sharing rhs's references.
		this.generalSettings = new UserProfile(rhs.generalSettings);
		this.telephonySettings = new UserInfo(rhs.telephonySettings);
		this.accountSettings = new CallOptions(rhs.accountSettings);
		this.callSettings = new ProxyRegistration(rhs.callSettings);
		this.audioSettings = new FmcNumbers(rhs.audioSettings);
		this.dialingSettings = new SupportedFeatures(rhs.dialingSettings);
		this.securitySettings = new ModePreferences(rhs.securitySettings);
		this.sipSettings = new HandoverConfig(rhs.sipSettings);
		this.contactsSettings = new LicensingData(rhs.contactsSettings);
		this.callLogSettings = new MiscSettings2(rhs.callLogSettings);
		this.presenceSettings = new OtaRegistration(rhs.presenceSettings);
		this.guiSettings = new com.jalreto.mcclient.gui.ralvinix.MiscSettings2(rhs.guiSettings);
	}

	public final UserProfile getGeneralSettings() {
		// The getters return the live section object, so changes made through them act directly on
		// this manager's state.
		return generalSettings;
	}

	public final UserInfo getTelephonySettings() {
		return telephonySettings;
	}

	public final ProxyRegistration getCallSettings() {
		return callSettings;
	}

	public final CallOptions getAccountSettings() {
		return accountSettings;
	}

	public final FmcNumbers getAudioSettings() {
		return audioSettings;
	}

	public final SupportedFeatures getDialingSettings() {
		return dialingSettings;
	}

	public final ModePreferences getSecuritySettings() {
		return securitySettings;
	}

	public final HandoverConfig getSipSettings() {
		return sipSettings;
	}

	public final LicensingData getContactsSettings() {
		return contactsSettings;
	}

	public final MiscSettings2 getCallLogSettings() {
		return callLogSettings;
	}

	public final OtaRegistration getPresenceSettings() {
		return presenceSettings;
	}

	public final com.jalreto.mcclient.gui.ralvinix.MiscSettings2 getGuiSettings() {
		return guiSettings;
	}

	/**
	 * Returns a string concatenated from all objects of this class.
	 */
	@Override
	public final String toString() {

		// Each section is preceded by a newline, so the result always starts with a newline;
		// sections appear in the order account, call, telephony, general and so on, not in field
		// declaration order.
		return new StringBuffer()
				// account
				.append("\n" + accountSettings.toString())
				// call
				.append("\n" + callSettings.toString())
				// telephony
				.append("\n" + telephonySettings.toString())
				// general
				.append("\n" + generalSettings.toString())
				// audio
				.append("\n" + audioSettings.toString())
				// dialing
				.append("\n" + dialingSettings.toString())
				// security
				.append("\n" + securitySettings.toString())
				// sip
				.append("\n" + sipSettings.toString())
				// contacts
				.append("\n" + contactsSettings.toString())
				// calllog
				.append("\n" + callLogSettings.toString())
				// presence
				.append("\n" + presenceSettings.toString())
				// gui
				.append("\n" + guiSettings.toString())
				.toString();
	}

	/**
	 * Loads the configuration from the config file in internal memory. If that
	 * fails, the backup config on the sdcard is tried, and finally the default
	 * config from the application resources ("/res/raw/default_config").
	 */
	public final void loadConfig(Context context) {

		// The same string resource names the file in loadConfig, loadBackupConfig and writeConfig,
		// so all three paths agree on a single file name.
		String configFileName = context.getResources().getString(R.string.config_file_name);

		StringUtils.log(TAG, "Trying to load config file from internal memory", LogLevel.DEBUG);

		// The sdcard is tried only when readConfigFile reports false; for example, if the internal
		// file is missing but the backup parses, loadBackupConfig returns true and the default
		// resource is never opened.
		if (!ConfigReader.readConfigFile(configFileName, context, this)) {
			StringUtils.log(TAG,
					"config file not found in internal memory, trying to load backup config from sdcard", LogLevel.DEBUG);

			if (!loadBackupConfig(context)) {
				StringUtils
						.log(TAG,
								"Backup config file on sdcard couldn't be loaded, loading default config file from resources instead",
								LogLevel.DEBUG);
				// The raw default resource is the last fallback and is read whenever both earlier
				// sources fail.
				InputStream defaultConfigStream = context.getResources().openRawResource(R.raw.default_config);

				ConfigReader.readConfig(defaultConfigStream, this);

				try {
					// The stream is closed here after reading; a failure to close is only logged
					// because the configuration has already been read by then.
					defaultConfigStream.close();
				} catch (IOException e) {
					FileLogger.logException(e);
				}
			}
		}
	}

	/**
	 * Loads backup config file from application data directory on the sdcard in
	 * the event that the file in the application's internal storage is missing.
	 */
	private boolean loadBackupConfig(Context context) {

		String configFileName = context.getResources().getString(R.string.config_file_name);

		// The storage path and file name are joined directly, with no separator added here.
		String configFilePath = SDCardHandler.getAppStoragePath() + configFileName;
		StringUtils.log(TAG, "Trying to read backup config from: " + configFilePath, LogLevel.DEBUG);

		// Starts false, so an IOException before or during reading makes the method return false
		// and loadConfig falls through to the default resource.
		boolean backupConfigLoaded = false;
		InputStream backupConfigStream = null;

		try {
			File backupConfigFile = new File(configFilePath);

			// Returns before any stream is opened when the File returned by ensureFileExists does
			// not exist; the finally block still runs but finds a null stream.
			if (!SDCardHandler.ensureFileExists(backupConfigFile).exists()) {
				StringUtils.log(TAG, "Got exception while loading backup config file from sdcard", LogLevel.ERROR);
				return false;
			}
			backupConfigStream = new FileInputStream(backupConfigFile);
			// The method's result is whatever ConfigReader reports for this stream, so a file that
			// exists but fails to parse also counts as not loaded.
			backupConfigLoaded = ConfigReader.readConfig(backupConfigStream, this);

		} catch (IOException ioe) {
			StringUtils.log(TAG, "Got exception while loading backup config file from sdcard", LogLevel.ERROR);
			StringUtils.logException(TAG, ioe);

		} finally {

			if (backupConfigStream != null) {
				try {
					// A close failure is logged but leaves backupConfigLoaded unchanged, so a
					// config already read still counts as loaded.
					backupConfigStream.close();
				} catch (IOException e) {
					StringUtils.log(TAG, "Got exception while closing backup config file on sdcard", LogLevel.ERROR);
					StringUtils.logException(TAG, e);
				}
			}
		}

		return backupConfigLoaded;
	}

	/**
	 * These ConfigStub overrides expose nine of the twelve sections through interface types, each
	 * returning the same live field; for example, getUserInfo yields the generalSettings object
	 * and getProxyReg yields the securitySettings object.
	 */
	@Override
	public final UserProfileData getUserInfo() {
		return generalSettings;
	}

	@Override
	public final IFMCNumbersOptions getUserProfile() {
		return audioSettings;
	}

	@Override
	public final DeviceSettings getCallOptions() {
		return callSettings;
	}

	@Override
	public final MiscDataService getProxyReg() {
		return securitySettings;
	}

	@Override
	public final IHandoverConfig getFmcNumbers() {
		return sipSettings;
	}

	@Override
	public final LicensingData2 getSupportedFeatures() {
		return contactsSettings;
	}

	@Override
	public final MiscData getModePreferences() {
		return callLogSettings;
	}

	@Override
	public final OtaRegistrationData getWifiQuality() {
		return presenceSettings;
	}

	@Override
	public final ISettingsService getRalvinixData() {
		return guiSettings;
	}

	public final void start() {
		// Calls resetToDefaults on every section, in the same order toString lists them.
		accountSettings.resetToDefaults();
		callSettings.resetToDefaults();
		telephonySettings.resetToDefaults();
		generalSettings.resetToDefaults();
		audioSettings.resetToDefaults();
		dialingSettings.resetToDefaults();
		securitySettings.resetToDefaults();
		sipSettings.resetToDefaults();
		contactsSettings.resetToDefaults();
		callLogSettings.resetToDefaults();
		presenceSettings.resetToDefaults();
		guiSettings.resetToDefaults();
	}

	public final void stop() {
		// Calls release on every section in that same order; the fields keep referring to the
		// released objects afterwards.
		accountSettings.release();
		callSettings.release();
		telephonySettings.release();
		generalSettings.release();
		audioSettings.release();
		dialingSettings.release();
		securitySettings.release();
		sipSettings.release();
		contactsSettings.release();
		callLogSettings.release();
		presenceSettings.release();
		guiSettings.release();
	}

	/**
	 * Writes the config to internal storage and, if that succeeded, a backup
	 * copy to the application data directory on the sdcard.
	 */
	public final WriteStatus writeConfig(Context context) {
		// Starts as FAILURE, so an exception while opening or writing the internal file leaves
		// that result in place.
		WriteStatus resultState = WriteStatus.FAILURE;
		FileOutputStream internalConfFile = null, backupConfigFile = null;

		String configFileName = context.getResources().getString(R.string.config_file_name);

		try {

			// write config file to data storage internal
			internalConfFile = context.openFileOutput(configFileName, Context.MODE_PRIVATE);

			// openFileOutput with MODE_PRIVATE creates or truncates the file in the app's private
			// storage; if it cannot be opened, the FileNotFoundException it throws is caught as an
			// IOException below.
			if (ConfigWriter.writeConfig(internalConfFile, this)) {
				resultState = WriteStatus.SUCCESS;
			} else {
				StringUtils.log(TAG, "writeConfigData() failed with internal config file", LogLevel.ERROR);
				resultState = WriteStatus.FAILURE;
			}
		} catch (IOException ioe) {
			StringUtils.logException(TAG, "IOException while writing config data: ", ioe);
			resultState = WriteStatus.FAILURE;

		} finally {
			if (internalConfFile != null) {
				try {
					// A close failure after a successful write still downgrades the result to
					// FAILURE, which also prevents the backup from being written.
					internalConfFile.close();
				} catch (IOException e) {
					StringUtils.logException(TAG, "Exception while closing internal config data file: ", e);
					resultState = WriteStatus.FAILURE;
				}
			}
		}

		// write backup config to application data directory on the sd card
		if (resultState != WriteStatus.FAILURE) {
			// This is reached only when the internal write and close both succeeded, so
			// resultState is SUCCESS here; any backup problem yields EXTERNAL_WRITE_FAILURE,
			// letting callers tell that the internal copy was saved.
			if (SDCardHandler.isWritable()) {
				String configFilePath = SDCardHandler.getAppStoragePath() + configFileName;

				try {
					File configFile = new File(configFilePath);
					// Opening a FileOutputStream replaces any existing backup content, and the
					// constructor can throw SecurityException, which is caught separately below.
					backupConfigFile = new FileOutputStream(configFile);

					if (ConfigWriter.writeConfig(backupConfigFile, this)) {
						resultState = WriteStatus.SUCCESS;
					} else {
						StringUtils
								.log(TAG, "writeConfigData() failed with external config file", LogLevel.ERROR);
						resultState = WriteStatus.EXTERNAL_WRITE_FAILURE;
					}
				} catch (IOException ioe) {
					StringUtils.logException(TAG, "IOException while writing external config data backup file: ", ioe);
					resultState = WriteStatus.EXTERNAL_WRITE_FAILURE;

				} catch (SecurityException se) {
					StringUtils.logException(TAG, "SecurityException while writing external config data backup file: ",
							se);
					resultState = WriteStatus.EXTERNAL_WRITE_FAILURE;

				} finally {
					if (backupConfigFile != null) {
						try {
							// A close failure on the backup downgrades the result even when
							// ConfigWriter reported success.
							backupConfigFile.close();
						} catch (IOException e) {
							StringUtils
									.logException(TAG, "Exception while closing external config data backup file: ", e);
							resultState = WriteStatus.EXTERNAL_WRITE_FAILURE;
						}
					}
				}
			} else {
				StringUtils
						.log(TAG,
								"External storage not available for writing, aborting writing external config backup file",
								LogLevel.ERROR);
				resultState = WriteStatus.EXTERNAL_WRITE_FAILURE;
			}
		}

		// Worked outcomes: internal write fails gives FAILURE with no backup attempted; internal
		// write succeeds but the sdcard is not writable gives EXTERNAL_WRITE_FAILURE; both writes
		// and closes succeed gives SUCCESS.
		return resultState;
	}
}
