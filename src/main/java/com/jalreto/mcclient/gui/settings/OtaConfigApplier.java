/*
 * Downloads an over-the-air configuration, writes every field it carries into the app's stored
 * settings, and then tells the owning screen how it went, all inside one Runnable. run() fixes the
 * order: performQuery fetches the text and has OtaConfig parse it, applyConfiguration copies the
 * parsed fields into SettingsConfig and related stores, then applyFlagSetting and applyLcrSettings
 * start the feature-file and LCR-table downloads, and the fields are reset. The steps share static
 * state: OtaConfig.lastResult holds the download outcome, and OtaSettings.restartNeeded and
 * OtaSettings.settingChanged record what was changed. Those flags decide which empty messages go
 * to owner.messageHandler before the final status message.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Message;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.gui.ralvinix.RalvinixConfigClient;
import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.HttpsRequest;
import com.jalreto.mcclient.service.LicenseManager;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StatusKey;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.LcrTable;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

final class OtaConfigApplier implements Runnable {
	/**
	 * Supplies the Android context used for every settings write and the messageHandler that
	 * receives all status messages.
	 */
	final OtaSettings owner;
	/**
	 * Holds the query URL, log tag and parsed fields for this run. It is filled by performQuery
	 * and cleared by resetFields at the end of run().
	 */
	final OtaConfig otaConfig;

	/**
	 * Only stores its arguments. Nothing is downloaded or written until run() is called, usually
	 * on a worker thread.
	 */
	OtaConfigApplier(final OtaSettings owner, final OtaConfig otaConfig) {
		this.owner = owner;
		this.otaConfig = otaConfig;
	}

	/**
	 * Writes each parsed OTA field into storage. Most fields come as a value plus a flag: a
	 * non-empty value is stored, and otherwise a true flag writes a reset value, either "" or a
	 * fixed default. If neither holds, the setting is left alone. Everything runs inside one try
	 * block.
	 */
	private void applyConfiguration() {
		try {

			// Each configuration SMS payload goes through a new RalvinixConfigClient. The result
			// is only printed, but restartNeeded is set even when the save is not confirmed.
			if (!StringUtils.isEmpty(otaConfig.configSms1)) {
				RalvinixConfigClient configClientRalvinix = new RalvinixConfigClient(
						SipService.getInstance(), MCClient.getSipService());
				boolean confirmSaved = configClientRalvinix
						.processConfiguration27873C(otaConfig.configSms1);
				System.out
						.println("processConfigurationMessage27873C via OTA "
								+ confirmSaved);
				OtaSettings.restartNeeded = true;

			}
			if (!StringUtils.isEmpty(otaConfig.configSms)) {
				RalvinixConfigClient configClientRalvinix = new RalvinixConfigClient(
						SipService.getInstance(), MCClient.getSipService());
				boolean confirmSaved = configClientRalvinix
						.processConfiguration27872C(otaConfig.configSms);
				OtaSettings.restartNeeded = true;
				System.out
						.println("processConfigurationMessage27872C via OTA "
								+ confirmSaved);
			} 

			// A license payload is processed the same way and asks for a restart.
			if (!StringUtils.isEmpty(otaConfig.license)) {
				RalvinixConfigClient configClientRalvinix = new RalvinixConfigClient(
						SipService.getInstance(), MCClient.getSipService());
				boolean confirmSaved = configClientRalvinix
						.processLicensing(otaConfig.license, "OTA");
				System.out.println("processLicensingMessage via OTA..."
						+ confirmSaved);
				OtaSettings.restartNeeded = true;

			} else {
				System.out
						.println("ota.GlobexLicense is null... ready to exit...............");
				owner.messageHandler.sendEmptyMessage(4);
			} 

			if (!StringUtils.isEmpty(otaConfig.callingNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCallingNumber(owner.context, otaConfig.callingNumber2);
			}
			else  if (otaConfig.callingNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCallingNumber(owner.context, "");
			}

			if (!StringUtils.isEmpty(otaConfig.mocNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCallThroughNumber(owner.context, otaConfig.mocNumber2);
				System.out.println("AcmeMocNumber set to "
						+ otaConfig.mocNumber2);

			} else  if (otaConfig.mocNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCallThroughNumber(owner.context, "");
			}

			if (!StringUtils.isEmpty(otaConfig.mtcNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setMtcNumber(owner.context, otaConfig.mtcNumber2);
				System.out.println("AcmeMtcNumber set to "
						+ otaConfig.mtcNumber2);
			}
			else  if (otaConfig.mtcNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setMtcNumber(owner.context, "");
			}

			if (!StringUtils.isEmpty(otaConfig.simSwitchNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setSimSwitchNumber(owner.context, otaConfig.simSwitchNumber2);
			}
			else  if (otaConfig.simSwitchNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setSimSwitchNumber(owner.context,"");						
			}
			if (!StringUtils.isEmpty(otaConfig.imsWlanToCellularNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig
						.setImsWlan(owner.context, otaConfig.imsWlanToCellularNumber2);
			}
			else  if (otaConfig.imsWlanToCellularNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig
						.setImsWlan(owner.context, "");						
			}

			if (!StringUtils.isEmpty(otaConfig.voicemailNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setVoiceMailNumber(owner.context, otaConfig.voicemailNumber2);
			}
			else  if (otaConfig.voicemailNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setVoiceMailNumber(owner.context, "");						
			}
			if (StringUtils.isNotEmpty(otaConfig.callreverseNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCallReverseNumber(owner.context, otaConfig.callreverseNumber2);
			}
			else  if (otaConfig.callreverseNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCallReverseNumber(owner.context, "");						
			}

			if (!StringUtils.isEmpty(otaConfig.sipUsername2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setUsername(owner.context, otaConfig.sipUsername2);
				System.out.println("AcmeSipUsername Set to "
						+ otaConfig.sipUsername2);
			}
			else  if (otaConfig.sipUsernameSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setUsername(owner.context, "");						
			}

			if (!StringUtils.isEmpty(otaConfig.sipPassword2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setPassword(owner.context, otaConfig.sipPassword2);
			}
			else  if (otaConfig.sipPasswordSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setPassword(owner.context, "");						
			}
			if (!StringUtils.isEmpty(otaConfig.registrarHost2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setRegistrar(owner.context, otaConfig.registrarHost2);
			}
			else  if (otaConfig.registrarHostSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setRegistrar(owner.context, "");						
			}

			// A port reset writes the fixed port "5062" rather than an empty string.
			if (!StringUtils.isEmpty(otaConfig.registrarPort2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setPort(owner.context, otaConfig.registrarPort2);
			}
			else  if (otaConfig.registrarPortSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setPort(owner.context, "5062");				
			}

			// Compares case-insensitively, so "gprs_minimal" stores cellular setting 1.
			// GPRS_DYNAMIC and GPRS_DYNAMIC_VOIP both store 3, and only the VOIP form also turns
			// VoIP over 3G on. An unmatched string still marks settingChanged but writes nothing.
			if (!StringUtils.isEmpty(otaConfig.dualModeNetwork2)) {
				OtaSettings.settingChanged = true;
				if (otaConfig.dualModeNetwork2.equalsIgnoreCase("GPRS_OFF")) {
					SettingsConfig.setCellularSettings(owner.context, 0);
				}
				if (otaConfig.dualModeNetwork2.equalsIgnoreCase("GPRS_MINIMAL")) {
					SettingsConfig.setCellularSettings(owner.context, 1);
				}
				if (otaConfig.dualModeNetwork2.equalsIgnoreCase("GPRS_DYNAMIC")) {
					SettingsConfig.setCellularSettings(owner.context, 3);
				}
				if (otaConfig.dualModeNetwork2.equalsIgnoreCase("GPRS_LOCAL_NETWORK")) {
					SettingsConfig.setCellularSettings(owner.context, 2);
				}
				if (otaConfig.dualModeNetwork2
						.equalsIgnoreCase("GPRS_DYNAMIC_VOIP")) {
					SettingsConfig.setCellularSettings(owner.context, 3);
					SettingsConfig
							.setVoipOver3g(owner.context, true);
				}
			}
			else  if (otaConfig.dualModeNetworkSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCellularSettings(owner.context, 2);
				SettingsConfig.setVoipOver3g(owner.context, false);
			}

			// The autostart flag goes to the profile-specific key (the Ralvinix one or the generic
			// one) and is also mirrored into MiscSettings, so both places stay in step.
			if (!StringUtils.isEmpty(otaConfig.autoStart2)) {
				OtaSettings.settingChanged = true;
				boolean autostart = StringUtils.toBoolean(otaConfig.autoStart2);
				if (StringUtils.isRalvinixProfile()) {
					SettingsConfig.setRalvinixAutostart(owner.context, autostart);
				} else {
					SettingsConfig.setAutostart(owner.context, autostart);
				}
				MiscSettings.setAutostart(owner.context, autostart);
			}
			else  if (otaConfig.autoStartSet) {
				OtaSettings.settingChanged = true;
				if (StringUtils.isRalvinixProfile()) {
					SettingsConfig.setRalvinixAutostart(owner.context, false);
					MiscSettings.setAutostart(owner.context, false);
				} else {
					SettingsConfig.setAutostart(owner.context, false);
					MiscSettings.setAutostart(owner.context, false);
				}
			}

			// set https port
			if (!StringUtils.isEmpty(otaConfig.httpsPort2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setHttpsPort(owner.context, otaConfig.httpsPort2);
			}
			else  if (otaConfig.httpsPortSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setHttpsPort(owner.context, "448");				
			}

			// GSM_MODE and SINGLE_MODE both store network mode 0, and DUAL_MODE stores 1. A reset
			// also stores 1.
			if (!StringUtils.isEmpty(otaConfig.dualMode2)) {
				OtaSettings.settingChanged = true;
				if (otaConfig.dualMode2.equalsIgnoreCase("GSM_MODE")) {
					SettingsConfig.setNetworkMode(owner.context, 0);
				}
				if (otaConfig.dualMode2.equalsIgnoreCase("SINGLE_MODE")) {
					SettingsConfig.setNetworkMode(owner.context, 0);
				}
				if (otaConfig.dualMode2.equalsIgnoreCase("DUAL_MODE")) {
					SettingsConfig.setNetworkMode(owner.context, 1);
				}
			}
			else  if (otaConfig.dualModeSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setNetworkMode(owner.context, 1);
			}

			// A true value sets the stored log level and the live FileLogger target together (2),
			// and a false value sets both to 0. The reset branch writes only the stored level.
			if (!StringUtils.isEmpty(otaConfig.debugLog2)) {
				OtaSettings.settingChanged = true;
				if (StringUtils.toBoolean(otaConfig.debugLog2)) {
					SettingsConfig
							.setLogLevel(owner.context, 2);
					FileLogger.setLogTarget(2);
				}
				else {
					SettingsConfig.setLogLevel(owner.context, 0);
					FileLogger.setLogTarget(0);
				}
			}
			else  if (otaConfig.debugLogSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLogLevel(owner.context, 0);						
			}

			// dial mode callPreference
			if (!StringUtils.isEmpty(otaConfig.callPreference2)) {
				OtaSettings.settingChanged = true;
				if (otaConfig.callPreference2.equalsIgnoreCase("ENTERPRISE_ONLY")) {
					SettingsConfig
							.setDialMode(owner.context, 0);
				}
				if (otaConfig.callPreference2.equalsIgnoreCase("DUAL_IDENTITY")) {
					SettingsConfig
							.setDialMode(owner.context, 1);
				}
			} else  if (otaConfig.callPreferenceSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig
				.setDialMode(owner.context, 0);				
			}

			// set plusSubstitutionTarget
			if (!StringUtils.isEmpty(otaConfig.plusSubstitutionTarget2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setPlusReplacement(owner.context,
						otaConfig.plusSubstitutionTarget2);
			} else if (otaConfig.plusSubstitutionTargetSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig
						.setPlusReplacement(owner.context, "#*");				
			}

			// The activation code is kept in two places, the settings store and an encrypted file
			// named "ce" under the storage path. A reset writes an empty string to both so they
			// stay consistent.
			if (!StringUtils.isEmpty(otaConfig.activationCode2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig
						.setLicenseKey(owner.context, otaConfig.activationCode2);
				System.out.println("AcmeActivationCode Set");
				LicenseManager.writeEncryptedFile(new File(StringUtils
						.getStoragePath()
						+ "ce"),
						otaConfig.activationCode2);
			} else if (otaConfig.activationCodeSet) {
				OtaSettings.settingChanged = true;

				System.out
						.println("AcmeActivationCode Set to empty because of an empty value in ota file is received.");
				SettingsConfig
						.setLicenseKey(owner.context, "");

				LicenseManager.writeEncryptedFile(new File(StringUtils
						.getStoragePath()
						+ "ce"),
						"");
			}

			// The grace period is also written to the encrypted file "pi" next to the settings
			// value.
			if (!StringUtils.isEmpty(otaConfig.gracePeriodDays2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setExpire(owner.context, otaConfig.gracePeriodDays2);
				System.out.println("AcmeGracePeriodDays Set to "
						+ otaConfig.gracePeriodDays2);
				LicenseManager.writeEncryptedFile(new File(StringUtils
						.getStoragePath()
						+ "pi"),
						otaConfig.gracePeriodDays2);
			} else if (otaConfig.gracePeriodDaysSet) {							
			}

			if (!StringUtils.isEmpty(otaConfig.otaUrl2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setOtaUrl(owner.context, otaConfig.otaUrl2);
			}
			else  if (otaConfig.otaUrlSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setOtaUrl(owner.context, "");						
			}

			if (!StringUtils.isEmpty(otaConfig.operatorSupported2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig
						.setOperatorSupportDialing(owner.context, StringUtils
								.toBoolean(otaConfig.operatorSupported2));
			}
			else  if (otaConfig.operatorSupportedSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig
				.setOperatorSupportDialing(owner.context, false);				
			}

			if (!StringUtils.isEmpty(otaConfig.maxGsmNumberLength2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig
						.setMaxNumberLength(owner.context, otaConfig.maxGsmNumberLength2);
			}
			else  if (otaConfig.maxGsmNumberLengthSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig
				.setMaxNumberLength(owner.context, "0");				
			}

			if (!StringUtils.isEmpty(otaConfig.featureAccessNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setFeatureAccessNumber(owner.context,
						otaConfig.featureAccessNumber2);
			}
			else  if (otaConfig.featureAccessNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setFeatureAccessNumber(owner.context,
						"");				
			}

			if (!StringUtils.isEmpty(otaConfig.alarmNumber)) {
				SettingsConfig.setAlarmNumber(owner.context, otaConfig.alarmNumber);
			}
			else  if (otaConfig.alarmNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setAlarmNumber(owner.context, "");				
			}

			if (!StringUtils.isEmpty(otaConfig.fastForwardNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig
						.setFastForwardNumber(owner.context, otaConfig.fastForwardNumber2);
			}
			else  if (otaConfig.fastForwardNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setFastForwardNumber(owner.context, "");				
			}

			if (!StringUtils.isEmpty(otaConfig.deskPhoneNumber2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setDeskPhone(owner.context,
						otaConfig.deskPhoneNumber2);
			}
			else  if (otaConfig.deskPhoneNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setDeskPhone(owner.context, "");				
			}

			if (!StringUtils.isEmpty(otaConfig.takeNumber)) {
				SettingsConfig.setTakeNumber(owner.context, otaConfig.takeNumber);
			}
			else  if (otaConfig.takeNumberSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setTakeNumber(owner.context, "");				
			}

			// The LCR enabled flag is stored here and again by the identical block further down,
			// so both writes store the same value.
			if (!StringUtils.isEmpty(otaConfig.lcrEnabled2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrEnabled(owner.context, StringUtils
						.toBoolean(otaConfig.lcrEnabled2));
			}
			else  if (otaConfig.lcrEnabledSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setLcrEnabled(owner.context, false);				
			}

			if (!StringUtils.isEmpty(otaConfig.lcrServerHost2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrServerHost(owner.context,
						otaConfig.lcrServerHost2);
			}
			else  if (otaConfig.lcrServerHostSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrServerHost(owner.context,				
						"");
			}

			if (!StringUtils.isEmpty(otaConfig.lcrServerPort2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrServerPort(owner.context,
						otaConfig.lcrServerPort2);
			}
			else  if (otaConfig.lcrServerPortSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrServerPort(owner.context,
						"");
			}

			if (!StringUtils.isEmpty(otaConfig.lcrDownloadInterval2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrDownloadInterval(owner.context,
						otaConfig.lcrDownloadInterval2);
			}
			else  if (otaConfig.lcrDownloadIntervalSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrDownloadInterval(owner.context,
						"");				
			}

			// strong Wi-Fi connection threshold
			if (!StringUtils.isEmpty(otaConfig.connectThreshold2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setStrongWifi(owner.context,
						otaConfig.connectThreshold2);
			}
			else  if (otaConfig.connectThresholdSet) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setStrongWifi(owner.context,
						"75");
			}

			// weak Wi-Fi connection threshold
			if (!StringUtils.isEmpty(otaConfig.disconnectThreshold2)) {
				OtaSettings.settingChanged = true;
				FileLogger.logError("OtaSettingsActivity",
						"ota.DisconnectThreshold"
								+ otaConfig.disconnectThreshold2);
				SettingsConfig.setWeakWifi(owner.context, otaConfig.disconnectThreshold2);
			} // set default for DisconnectThreshold
			else  if (otaConfig.disconnectThresholdSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setWeakWifi(owner.context, "80");
			}

			if (!StringUtils.isEmpty(otaConfig.autoHandover)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setAutoHandover(owner.context, StringUtils
						.toBoolean(otaConfig.autoHandover));
			} else if (otaConfig.autoHandoverSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setAutoHandover(owner.context, true);				
			}

			// Premium service numbers are passed to ExceptionNumbers.addNumber, and not to
			// SettingsConfig. A reset passes an empty string.
			if (!StringUtils.isEmpty(otaConfig.premiumServiceNumbers2)) {
				OtaSettings.settingChanged = true;
				ExceptionNumbers.addNumber(otaConfig.premiumServiceNumbers2);
			}
			else  if (otaConfig.premiumServiceNumbersSet) {
				OtaSettings.settingChanged = true;				
				ExceptionNumbers.addNumber("");				
			}

			if (!StringUtils.isEmpty(otaConfig.jitterBuffer2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setJitterBuffer(owner.context, otaConfig.jitterBuffer2);
			}
			else  if (otaConfig.jitterBufferSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setJitterBuffer(owner.context, "120");
			}

			if (!StringUtils.isEmpty(otaConfig.serverRecommendedHandoffEnabled2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setServerBasedLicensing(owner.context,
						StringUtils
								.toBoolean(otaConfig.serverRecommendedHandoffEnabled2));
			}
			else  if (otaConfig.serverRecommendedHandoffEnabledSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setServerBasedLicensing(owner.context, false);
			}

			// The transport is upper-cased before it is stored, so "tls" becomes "TLS". A reset
			// writes "TCP".
			if (!StringUtils.isEmpty(otaConfig.transport2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setProtocols(owner.context,
						otaConfig.transport2.toUpperCase());
			}
			else  if (otaConfig.transportSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setProtocols(owner.context, "TCP");
			}

			// Only the value "ilbc", in any case, and only while iLBC is allowed, selects the iLBC
			// codec. Every other value, including "ilbc" when iLBC is not allowed, selects u-law.
			// If a string resource lookup fails, a literal codec name is stored instead.
			if (!StringUtils.isEmpty(otaConfig.codec2)) {
				OtaSettings.settingChanged = true;
				String codecStr = "";
				if ("ilbc".equalsIgnoreCase(otaConfig.codec2)
						&& StringUtils.isIlbcAllowed()) {
					try {
						codecStr = owner.context
								.getString(R.string.settings_voip_codec_ilbc);
					} catch (Exception e) {
						codecStr = "iLBC";
					}
				} else {
					try {
						codecStr = owner.context
								.getString(R.string.settings_voip_codec_ulaw);
					} catch (Exception e) {
						codecStr = "G.711 u-law";
					}
				}
				SettingsConfig.setVoipCodec(owner.context, codecStr);
			} else if (otaConfig.codecSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setVoipCodec(owner.context, "G.711 u-law");				
			}

			if (!StringUtils.isEmpty(otaConfig.imHost2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setImHost(otaConfig.imHost2);
			}
			else  if (otaConfig.imHostSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setImHost("");									
			}

			// parse the im enabled field to enable/disable the im feature on
			// device
			if (!StringUtils.isEmpty(otaConfig.imEnabled2)) {
				// When no IM host is stored, IM is forced off whatever imEnabled2 says. The host
				// check reads Settings2.getImHost(), so it runs after the host block above.
				OtaSettings.settingChanged = true;
				if (!StringUtils.isEmpty(Settings2.getImHost()))
					SettingsConfig.setImSettings(StringUtils
							.toBoolean(otaConfig.imEnabled2));
				else
					SettingsConfig.setImSettings(false);
			}
			else  if (otaConfig.imEnabledSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setImSettings(false);								
			}

			if (!StringUtils.isEmpty(otaConfig.prefixAnonymous2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setAnonymousCallPrefix(owner.context,
						otaConfig.prefixAnonymous2);
				System.out.println("AnonymousPrefix set to "
						+ otaConfig.prefixAnonymous2);
			}
			else  if (otaConfig.prefixAnonymousSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setAnonymousCallPrefix(owner.context, "");				
			}

			if (!StringUtils.isEmpty(otaConfig.customizedFeature2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCustomizedFeatureFile(owner.context, StringUtils
						.toBoolean(otaConfig.customizedFeature2));
			}
			else  if (otaConfig.customizedFeatureSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setCustomizedFeatureFile(owner.context, false);								
			}

			if (!StringUtils.isEmpty(otaConfig.lcrEnabled2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setLcrEnabled(owner.context, StringUtils
						.toBoolean(otaConfig.lcrEnabled2));
			}
			else  if (otaConfig.lcrEnabledSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setLcrEnabled(owner.context, false);								
			}

			if (StringUtils.isNotEmpty(otaConfig.callreverseEnabled2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setCallReverseEnabled(owner.context, StringUtils
						.toBoolean(otaConfig.callreverseEnabled2));
			}
			else  if (otaConfig.callreverseEnabledSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setCallReverseEnabled(owner.context, false);								
			}
			
			if (StringUtils.isNotEmpty(otaConfig.alpha2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setAlpha(owner.context, otaConfig.alpha2);
			}
			else  if (otaConfig.alphaSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setAlpha(owner.context, "0.6");								
			}

			// DSCP must parse as an int in 0..63, the 6-bit range of the DSCP field. Text that is
			// not a number falls back to 46, so "abc" stores "46". A number out of range, such as
			// "70", is dropped without setting settingChanged.
			if (StringUtils.isNotEmpty(otaConfig.dscpRtp2)) {
				int dscp;
				try {
					dscp = Integer.parseInt(otaConfig.dscpRtp2);
				} catch (Exception e) {
					dscp = Integer.parseInt("46");
					StringUtils
					.logException(
							"OtaSettingsActivity",
							"Exception: ota dscp value is not an int",
							e);
				}
				if (dscp >= 0 && dscp <= 63) {
					OtaSettings.settingChanged = true;
					SettingsConfig.putString(owner.context,
							"MiscSettings",
							"Dscp-Rtp", dscp + "");
				}
			}
			else  if (otaConfig.dscpRtpSet) {
				OtaSettings.settingChanged = true;		
				SettingsConfig.putString(
						owner.context,
						"MiscSettings",
						"Dscp-Rtp", "46");
			}

			if (StringUtils.isNotEmpty(otaConfig.energySaving2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setEnergySaving(owner.context, StringUtils
						.toBoolean(otaConfig.energySaving2));
			}
			else  if (otaConfig.energySavingSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setEnergySaving(owner.context, false);								
			}

			if (StringUtils.isNotEmpty(otaConfig.audioSeparation2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.setAudioSeparation(owner.context, StringUtils
						.toBoolean(otaConfig.audioSeparation2));
			}
			else  if (otaConfig.audioSeparationSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setAudioSeparation(owner.context, 
						StringUtils
						.isDefaultAudioSeparation());								
			}

			// The mic volume is clamped to -2..2, so "5" stores "2" and "-7" stores "-2". A value
			// that is not an integer is only logged, yet settingChanged is already true.
			if (StringUtils.isNotEmpty(otaConfig.voipMicVolume2)) {
				OtaSettings.settingChanged = true;
				try {
					int value = Integer.parseInt(otaConfig.voipMicVolume2);
					FileLogger.logError(
							"OtaSettingsActivity",
							"ota.VoipMicVolume: " + otaConfig.voipMicVolume2 + "; value: "
									+ value);
					if (value > 2)
						value = 2;
					else if (value < -2)
						value = -2;
					FileLogger.logError("OtaSettingsActivity", "value: " + value);
					SettingsConfig.setMicVolume(owner.context, String.valueOf(value));
				} catch (NumberFormatException e) {
					StringUtils
					.logException(
							"OtaSettingsActivity",
							"Exception: ota mic volume value is not an int",
							e);
				}
			}
			else  if (otaConfig.voipMicVolumeSet) {
				OtaSettings.settingChanged = true;				
				SettingsConfig.setMicVolume(owner.context, String.valueOf(0));								
			}

			// Runs after the OTA audio-separation value, so when isDefaultAudioSeparation() is
			// true, separation ends up enabled whatever the OTA file said.
			if (StringUtils.isDefaultAudioSeparation()) {
				SettingsConfig.setAudioSeparation(owner.context, true);

			}

			// Clears the SIM update flag in a try block of its own, so a failure here is only
			// logged and the phonebook setting below is still applied.
			try {
				SipService.getInstance();
				SipService.setSimNeedsUpdate(Boolean.valueOf(false));
			} catch (Exception e) {
				StringUtils.logException("OtaSettingsActivity", e);
			}

			if (StringUtils.isNotEmpty(otaConfig.corporatePhonebookEnabled2)) {
				OtaSettings.settingChanged = true;
				SettingsConfig.putBoolean(owner.context,
						"MiscSettings",
						"corporate_phonebook_enabled", StringUtils
								.toBoolean(otaConfig.corporatePhonebookEnabled2));
			}
			else  if (otaConfig.corporatePhonebookSet) {
				OtaSettings.settingChanged = true;								
				SettingsConfig.putBoolean(owner.context,
						"MiscSettings",
						"corporate_phonebook_enabled", true);												
			}

		} catch (Exception e) {
			StringUtils.logException("OtaSettingsActivity", e);
		}
	}

	/**
	 * Tests for null rather than empty, so an empty string still reaches toBoolean. A true value
	 * stores the flag and starts an asynchronous download of the feature file from featureUrl2.
	 * The second argument passed to downloadFeaturesAsync is whether a context exists.
	 */
	private void applyFlagSetting() {
		if (otaConfig.customizedFeature2 != null) {
			try {
				if (StringUtils.toBoolean(otaConfig.customizedFeature2)) {
					SettingsConfig.setCustomizedFeatureFile(owner.context,
							true);					
					FeatureManager.downloadFeaturesAsync(
							owner.context, owner.context != null, otaConfig.featureUrl2);
				} else
					SettingsConfig.setCustomizedFeatureFile(owner.context,
							false);				
			} catch (Exception e) {
				StringUtils.logException("OtaSettingsActivity", e);
			}
		}
	}

	/**
	 * Stores the LCR flag directly under the "LcrSettings" group and key "lcr_enabled". The table
	 * download from lcrUrl2 starts only when the flag is true, and its exceptions are logged
	 * without stopping run().
	 */
	private void applyLcrSettings() {
		if (otaConfig.lcrEnabled2 != null) {
			SettingsConfig.putBoolean(owner.context,
					"LcrSettings",
					"lcr_enabled",
					StringUtils.toBoolean(otaConfig.lcrEnabled2));
			if (StringUtils.toBoolean(otaConfig.lcrEnabled2)) {
				try {
					LcrTable.downloadLcrTableFor(owner.context, owner.context != null,
							otaConfig.lcrUrl2);
				} catch (Exception e) {
					StringUtils.logException("OtaSettingsActivity", e);
				}
			}
		}
	}

	// Downloads the OTA configuration over http or https and stores the result in OtaConfig.lastResult
	private void performQuery() {
		OtaConfig config = otaConfig;
		// Skips the download, and records result -3, only when all three hold: OTA downloads are
		// not allowed, cellular is off, and this is not the Ralvinix profile.
		if (!StringUtils.isOtaDownloadAllowed() && Settings2.isCellularOff()
				&& !StringUtils.isRalvinixProfile()) {
			OtaConfig.lastResult = new ConfigResult(-3);
			return;
		}
		BufferedReader reader = null;
		try {
			// Result -2 is set before any network work, so every path that fails, and any URL
			// scheme other than https or http, leaves -2 in place.
			OtaConfig.lastResult = new ConfigResult(-2);
			// A null or malformed query URL throws here and is caught by the outer handler, which
			// keeps -2.
			URL url = new URL(config.queryUrl);
			StringUtils.log(config.logTag, "mQueryString: " + config.queryUrl.split("\\?")[0],
					LogLevel.DEBUG);
			if (config.queryUrl.startsWith("https:")) {
				HttpsRequest request = new HttpsRequest(config.queryUrl);
				// lastResult takes the result of execute() whether it succeeds or fails. The body
				// is parsed only when isSuccess() is true.
				if ((OtaConfig.lastResult = request.execute()).isSuccess()) {
					StringUtils.log(config.logTag, "OTA config download succeeded",
							LogLevel.DEBUG);
					config.parseConfig(request.responseBody);
					return;
				}
				StringUtils.log(config.logTag, "OTA config download failed",
						LogLevel.DEBUG);
				// Both https paths return here, so the status line at the end of the method is not
				// written for https requests. The finally block still runs.
				return;
			}
			if (config.queryUrl.startsWith("http:")) {
				try {
					String content = "";
					StringUtils.log(config.logTag, "Sending http request: "
							+ config.queryUrl.split("\\?")[0], LogLevel.INFO);
					reader = new BufferedReader(new InputStreamReader(
							url.openStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						// Joins the lines with "##" after each one, so the lines "a=1" and "b=2"
						// become "a=1##b=2##". parseConfig receives that joined string, not the
						// raw line breaks.
						content = content + line + "##";
					}
					config.parseConfig(content);
					// A plain http read that reaches this point is recorded as status 200. No
					// response code is checked.
					OtaConfig.lastResult = new ConfigResult(200);
					return;
				} catch (Exception e) {
					OtaConfig.lastResult = new ConfigResult(-2);
					StringUtils.logException(config.logTag, e);
				}
			}
		} catch (Exception e) {
			OtaConfig.lastResult = new ConfigResult(-2);
			StringUtils.logException(config.logTag, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					StringUtils.log(config.logTag,
							"downloadLCR2File(): Exception while closing BufferedReader: "
									+ e.toString(), LogLevel.ERROR);
				}
			}
		}
		// Reached only when no earlier return ran: the skip and both success paths return before
		// this line, so it is written after http failures, unknown schemes and exceptions.
		FileLogger.logError(config.logTag,
				"ota.return_status_code: Download succeeded: "
						+ (OtaConfig.lastResult != null ? String
								.valueOf(OtaConfig.lastResult.isSuccess()) : "false"));
	}

	@Override
	public final void run() {
		
		// Settings are applied even when the download fails. In that case applyConfiguration works
		// with whatever fields otaConfig already holds, and these are cleared by resetFields
		// afterwards.
		performQuery();
		applyConfiguration();
		applyFlagSetting();
		applyLcrSettings();
		// Resetting after all three apply steps keeps stale values out of the next run.
		// applyFlagSetting and applyLcrSettings need the fields, so this call must stay after
		// them.
		otaConfig.resetFields();
		
		// On the Ralvinix profile, message 2 is sent when a restart was requested, and the flag is
		// then cleared. Otherwise message 3 is sent. On other profiles, message 3 is sent only
		// when no setting changed. settingChanged is never cleared here.
		if (StringUtils.isRalvinixProfile()) {
			if (OtaSettings.restartNeeded) {
				owner.messageHandler.sendEmptyMessage(2);
				OtaSettings.restartNeeded = false;
			} else
				owner.messageHandler.sendEmptyMessage(3);
		} else {
			if (!OtaSettings.settingChanged) 
				owner.messageHandler.sendEmptyMessage(3); 
		}
		Message msg = Message.obtain();
		// what is 0 on success and 1 on failure, and obj carries the OTA status text. If no result
		// was recorded, the download-failed string resource is sent instead.
		if (OtaConfig.lastResult != null) {
			if (OtaConfig.lastResult.isSuccess()) {
				msg.what = 0;
			} else
				msg.what = 1;
			// Set the message object
			msg.obj = OtaConfig.lastResult
					.getStatusMessage(StatusKey.OTA);
		} else {
			msg.obj = owner.context
					.getString(R.string.ota_download_failed);
			msg.what = 1;
		}
		// Send the message
		owner.messageHandler.sendMessage(msg);
		// Refreshes the SIP service only after a successful download, and only if a wrapper
		// instance exists, so that newly written account settings can take effect.
		if (OtaConfig.lastResult != null && OtaConfig.lastResult.isSuccess()) {
			SipServiceWrapper sipServiceWrapper = SipServiceWrapper
					.getInstance();
			if (sipServiceWrapper != null) {
				StringUtils.log("OtaSettingsActivity",
						"Restarting sip service after successful OTA download...",
						LogLevel.DEBUG);
				sipServiceWrapper.refresh();
			}
		}
	}
}
