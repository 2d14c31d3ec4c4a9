package com.jalreto.mcclient.gui.ralvinix;

import android.content.Context;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SmsIntentReceiver;
import com.jalreto.mcclient.gui.settings.MiscSettings;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

/**
 * Applies a Ralvinix provisioning SMS (or the same text delivered by OTA as Ralvinix-Config-SMS,
 * Ralvinix-Config-SMS1 or Ralvinix-License) to the RalvinixSettings file.
 *
 * The message is comma separated. The first field is free text, the second is the command:
 * <ul>
 * <li>27872C, 27873C: settings. Every further field is <code>Tag=value</code>, where Tag is one
 * of the RalvinixData element names of {@link MiscSettings2} (AutoLogin, UserCallNumber, PIN,
 * ...). Int settings take 0 or 1 (DialMode its list value). Example:
 * <code>AMC,27872C,PBXDialingNumber=0891234,PIN=1234,AutoLogin=1</code></li>
 * <li>27872L: licence. The third field is the licence key.</li>
 * <li>27874C: licence reset. The stored licence key is cleared.</li>
 * </ul>
 */
public final class RalvinixConfigClient {

	static final String COMMAND_SETTINGS = "27872C";
	static final String COMMAND_SETTINGS_2 = "27873C";
	static final String COMMAND_LICENSE = "27872L";
	static final String COMMAND_LICENSE_RESET = "27874C";

	private static final String TAG = "RalvinixConfigClient";

	private final Context context;
	private final ISipService service;

	public RalvinixConfigClient(Context context, ISipService service) {
		this.context = context;
		this.service = service;
	}

	/**
	 * @return the second comma separated field of the message, or "" when there is none
	 */
	private static String getCommand(String message) {
		if (message == null)
			return "";
		String[] fields = message.split(",");
		return fields.length > 1 ? fields[1].trim() : "";
	}

	/**
	 * @return the text after the command field, or the whole text when it carries no command
	 *         (an OTA value holding only the payload)
	 */
	private static String getPayload(String message) {
		String command = getCommand(message);
		if (command.equals(COMMAND_SETTINGS) || command.equals(COMMAND_SETTINGS_2)
				|| command.equals(COMMAND_LICENSE) || command.equals(COMMAND_LICENSE_RESET)) {
			int second = message.indexOf(',', message.indexOf(',') + 1);
			return second < 0 ? "" : message.substring(second + 1);
		}
		return message;
	}

	public static boolean isSettingsSms(String message) {
		String command = getCommand(message);
		return command.equals(COMMAND_SETTINGS) || command.equals(COMMAND_SETTINGS_2);
	}

	public static boolean isLicenseSms(String message) {
		return getCommand(message).equals(COMMAND_LICENSE);
	}

	public static boolean isLicenseResetSms(String message) {
		return getCommand(message).equals(COMMAND_LICENSE_RESET);
	}

	/**
	 * Settings are applied at once (after the confirm dialog) unless a call is up: applying them
	 * ends with a restart of the client, so during a call they wait until the client binds to the
	 * service again (MCClient.pendingRalvinixSms, processPendingSms).
	 */
	public static boolean canProcessNow(String message) {
		return isSettingsSms(message) && !SipService.isCallOngoing;
	}

	/**
	 * Applies the last received SMS (SmsIntentReceiver.getMessageBody()) by its command.
	 *
	 * @return true when the message was applied
	 */
	public final boolean applySettings() {
		String message = SmsIntentReceiver.getMessageBody();
		String command = getCommand(message);
		FileLogger.logDebug(TAG, "applySettings: " + command);
		if (command.equals(COMMAND_SETTINGS))
			return processConfiguration27872C(message);
		if (command.equals(COMMAND_SETTINGS_2))
			return processConfiguration27873C(message);
		if (command.equals(COMMAND_LICENSE))
			return processLicensing(getPayload(message), "SMS");
		if (command.equals(COMMAND_LICENSE_RESET))
			return processLicenseReset();
		return false;
	}

	/**
	 * Applies a settings SMS that had to wait (see canProcessNow); there is no confirm dialog.
	 */
	public final boolean processPendingSms() {
		if (!isSettingsSms(SmsIntentReceiver.getMessageBody()))
			return false;
		return applySettings();
	}

	/** First settings message (OTA: Ralvinix-Config-SMS). */
	public final boolean processConfiguration27872C(String message) {
		return processConfiguration(message);
	}

	/** Second settings message (OTA: Ralvinix-Config-SMS1). */
	public final boolean processConfiguration27873C(String message) {
		return processConfiguration(message);
	}

	/**
	 * Stores the licence key of a licence message.
	 *
	 * @param license the key (the first field after the command when it is the whole message)
	 * @param source where it came from ("SMS", "OTA"), for the log
	 * @return false when the key is empty
	 */
	public final boolean processLicensing(String license, String source) {
		String key = license == null ? "" : getPayload(license).split(",")[0].trim();
		FileLogger.logInfo(TAG, "licence received by " + source);
		if (StringUtils.isEmpty(key))
			return false;
		SettingsConfig.setRalvinixLicenseKey(context, key);
		save();
		return true;
	}

	private boolean processLicenseReset() {
		SettingsConfig.setRalvinixLicenseKey(context, "");
		save();
		return true;
	}

	/**
	 * Sets every Tag=value field of the message. A field with an unknown tag or a bad number is
	 * skipped and makes the result false; the others are still applied.
	 *
	 * @return true when at least one setting was applied and none was refused
	 */
	private boolean processConfiguration(String message) {
		if (message == null)
			return false;
		boolean applied = false;
		boolean refused = false;
		for (String field : getPayload(message).split(",")) {
			int eq = field.indexOf('=');
			if (eq < 0) {
				if (field.trim().length() > 0) {
					FileLogger.logWarning(TAG, "no setting in field: " + field);
					refused = true;
				}
				continue;
			}
			String tag = field.substring(0, eq).trim();
			String value = field.substring(eq + 1).trim();
			try {
				if (applySetting(tag, value)) {
					applied = true;
				} else {
					FileLogger.logWarning(TAG, "unknown setting: " + tag);
					refused = true;
				}
			} catch (NumberFormatException e) {
				FileLogger.logWarning(TAG, "bad value for " + tag + ": " + value);
				refused = true;
			}
		}
		if (applied)
			save();
		return applied && !refused;
	}

	private static boolean isOn(String value) {
		return Integer.parseInt(value) != 0;
	}

	/**
	 * @param tag an element name of the RalvinixData section (MiscSettings2's tags)
	 * @return false when tag names no RalvinixData setting that can be provisioned
	 */
	private boolean applySetting(String tag, String value) {
		if (tag.equals("AutoLogin")) {
			SettingsConfig.setAutoLogin(context, isOn(value));
		} else if (tag.equals("UserCallNumber")) {
			SettingsConfig.setUserCallNumber(context, value);
		} else if (tag.equals("PIN")) {
			SettingsConfig.setPin(context, value);
		} else if (tag.equals("PBXDialingNumber")) {
			SettingsConfig.setPbxDialingInNumber(context, value);
		} else if (tag.equals("VoiceMailNumber")) {
			SettingsConfig.setVoicemailNumber(context, value);
		} else if (tag.equals("TakeNumber")) {
			SettingsConfig.setRalvinixTakeNumber(context, value);
		} else if (tag.equals("MWICLIP")) {
			SettingsConfig.setMwiClip(context, value);
		} else if (tag.equals("MTCNumber")) {
			SettingsConfig.setRalvinixMtcNumber(context, value);
		} else if (tag.equals("PBXExchnageBuisnessCode")) {
			SettingsConfig.setPbxExchangeAccessCode(context, value);
		} else if (tag.equals("PBXInternationalAccessCode")) {
			SettingsConfig.setPbxInternationalAccessCode(context, value);
		} else if (tag.equals("ExtendedDTMF")) {
			SettingsConfig.setExtendedDtmf(context, value);
		} else if (tag.equals("DTMFDelay")) {
			SettingsConfig.setDtmfDelay(context, value);
		} else if (tag.equals("PBXVersion")) {
			SettingsConfig.setPbxVersion(context, value);
		} else if (tag.equals("AlarmNumber")) {
			SettingsConfig.setRalvinixAlarmNumber(context, value);
		} else if (tag.equals("HideSettings")) {
			SettingsConfig.setHideSettings(context, value);
		} else if (tag.equals("HideFeatures")) {
			SettingsConfig.setHideFeature(context, value);
		} else if (tag.equals("MinimumExternalNumberLength")) {
			SettingsConfig.setMinimumExternalLength(context, value);
		} else if (tag.equals("KeyboardAutoLockInterval")) {
			SettingsConfig.setKeypadAutolockPeriod(context, value);
		} else if (tag.equals("IdentificationNumber")) {
			SettingsConfig.setPbxAccessCode(context, value);
		} else if (tag.equals("DialMode")) {
			SettingsConfig.setRalvinixDialMode(context, Integer.parseInt(value));
		} else if (tag.equals("FastForward")) {
			SettingsConfig.setFastForwardNumber(context, value);
		} else if (tag.equals("SetAdditionalConfigtoDefault")) {
			SettingsConfig.setAdditionalConfigToDefault(context, value);
		} else if (tag.equals("AutoStart")) {
			// as RalvinixSettingsScreen: the stored flag and the autostart lock file
			SettingsConfig.setRalvinixAutostart(context, isOn(value));
			MiscSettings.setAutostart(context, isOn(value));
		} else if (tag.equals("CustomizedFeature")) {
			SettingsConfig.setRalvinixCustomizedFeature(context, isOn(value));
		} else if (tag.equals("LCR")) {
			SettingsConfig.setRalvinixLcrSettings(context, isOn(value));
		} else if (tag.equals("OperatorSuppDialing")) {
			SettingsConfig.setRalvinixOperatorSupportDialing(context, isOn(value));
		} else if (tag.equals("CBServerHost")) {
			SettingsConfig.setCbServerHost(context, value);
		} else if (tag.equals("CBServerPort")) {
			SettingsConfig.setCbServerPort(context, value);
		} else if (tag.equals("LCRServerHost")) {
			SettingsConfig.setRalvinixLcrServerHost(context, value);
		} else if (tag.equals("LCRServerPort")) {
			SettingsConfig.setRalvinixLcrServerPort(context, value);
		} else if (tag.equals("CallingNumber")) {
			SettingsConfig.setCallingNumber(context, value);
		} else if (tag.equals("ECNNumber")) {
			SettingsConfig.setEcnNumber(context, value);
		} else if (tag.equals("LCRDownloadInterval")) {
			SettingsConfig.setRalvinixLcrDownloadInterval(context, value);
		} else if (tag.equals("TravelSIM")) {
			SettingsConfig.setTravelSim(context, isOn(value));
			// as RalvinixSettingsScreen: the running client follows at once
			MCClient.isSimTravelEnabled = isOn(value);
		} else if (tag.equals("Download")) {
			SettingsConfig.setRalvinixDownload(context, value);
		} else if (tag.equals("Configuration_URL")) {
			SettingsConfig.setConfigUrl(context, value);
		} else if (tag.equals("InternalExtensionLength")) {
			SettingsConfig.putString(context, SettingsConfig.ralvinixSettings,
					RalvinixSettingsScreen.INTERNAL_EXTENSION_LENGTH_PREF_KEY, value);
		} else if (tag.equals("TerminationCharacter")) {
			SettingsConfig.putString(context, SettingsConfig.ralvinixSettings,
					RalvinixSettingsScreen.TERMINATION_CHARACTER_PREF_KEY, value);
		} else {
			return false;
		}
		FileLogger.logDebug(TAG, tag + " set");
		return true;
	}

	/**
	 * As a settings screen on Back: backs the file up to the SD card and asks the service to
	 * save.
	 */
	private void save() {
		String file = SettingsConfig.ralvinixSettings + ".xml";
		StringUtils.copyFile(StringUtils.getInternalPath(file), StringUtils.getExternalPath(file));
		if (service != null) {
			try {
				service.flush();
			} catch (Exception e) {
				FileLogger.logException(e);
			}
		}
	}
}
