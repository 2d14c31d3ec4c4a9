/*
 * String constants that name configuration preferences. They cover call handling, LCR, handover,
 * SIP registration, IM, audio and licensing. The interface holds only constants, so the values are
 * read directly, such as PreferenceKeys2.codec. Lookups compare the exact string, so case and
 * hyphens matter.
 */
package com.jalreto.mcclient.gui.settings;

/**
 * Keys for the preferences
 * 
 */
public interface PreferenceKeys2 {
	public static final String callPreference = "Call-Preference";

	public static final String gracePeriodDays = "Grace-Period-Days";

	public static final String voicemailNumber = "Voicemail-Number";

	public static final String autoStart = "Auto-Start";

	public static final String premiumServiceNumbers = "Premium-Service-Numbers";

	/**
	 * Case differs between related keys: "Lcr-Enabled" and "Lcr-Url" use "Lcr", while the server
	 * host, port and download interval use "LCR".
	 */
	public static final String lcrEnabled = "Lcr-Enabled";

	public static final String lcrServerHost = "LCR-ServerHost";

	public static final String lcrServerPort = "LCR-ServerPort";

	public static final String lcrDownloadInterval = "LCR-DownloadInterval";

	public static final String plusSubstitutionTarget = "Plus-Substitution-Target";

	public static final String deskPhoneNumber = "DeskPhone-Number";

	public static final String otaUrl = "Ota-Url";

	public static final String lcrUrl = "Lcr-Url";

	public static final String featureUrl = "Feature-Url";

	/**
	 * Unlike most keys, this one has no hyphen; ConnectThreshold and DisconnectThreshold follow
	 * the same pattern.
	 */
	public static final String operatorSupported = "OperatorSupported";

	public static final String featureAccessNumber = "Feature-Access-Number";

	public static final String maxGsmNumberLength = "Max-GSM-NumberLength";

	public static final String autoHandover = "Auto-Handover";

	public static final String corporatePhonebookEnabled = "Corporate-Phonebook-Enabled";

	public static final String energySaving = "Energy-Saving";

	public static final String audioSeparation = "Audio-Separation";

	public static final String callingNumber = "Calling-Number";

	public static final String prefixAnonymous = "Prefix-Anonymous";

	public static final String dscpRtp = "Dscp-Rtp";

	/**
	 * The value carries an Ralvinix prefix that the constant name leaves out, so match on the value
	 * and not on the name.
	 */
	public static final String takeNumber = "Ralvinix-Take-Number";

	/**
	 * This key and the license and config SMS keys carry the Ralvinix prefix in their values.
	 */
	public static final String alarmNumber = "Ralvinix-Alarm-Number";

	public static final String voipMicVolume = "VoIP-Mic-Volume";

  public static final String fastForwardNumber = "Fast-Forward-Number";

	public static final String license = "Ralvinix-License";

	public static final String configSms = "Ralvinix-Config-SMS";

	/**
	 * A separate key from configSms; the two values differ only by the trailing "1".
	 */
	public static final String configSms1 = "Ralvinix-Config-SMS1";

	public static final String alpha = "Alpha";

	public static final String imHost = "IM-Host";

	public static final String imEnabled = "IM-Enabled";

	public static final String codec = "Codec";

	public static final String transport = "Transport";

	public static final String serverRecommendedHandoffEnabled = "Server-Recommended-Handoff-Enabled";

	public static final String jitterBuffer = "Jitter-Buffer";

	public static final String connectThreshold = "ConnectThreshold";

	public static final String disconnectThreshold = "DisconnectThreshold";
	
	/**
	 * The WLAN-to-cellular, MOC and MTC number keys sit together with no blank line between them.
	 */
	public static final String imsWlanToCellularNumber = "Ims-Wlan-To-Cellular-Number";
	public static final String mocNumber = "Moc-Number";
	public static final String mtcNumber = "Mtc-Number";
	
	public static final String simSwitchNumber = "Sim-Switch-Number";
	
	public static final String callreverseNumber = "Callreverse-Number";
	
	public static final String callreverseEnabled = "Callreverse-Enabled";
	/**
	 * From here on, registration, dual-mode, logging and port keys follow one another with no
	 * spacing between them.
	 */
	public static final String activationCode = "Activation-Code";
	public static final String registrarHost = "Registrar-Host";
	public static final String registrarPort = "Registrar-Port";
	public static final String sipUsername = "Sip-Username";
	public static final String sipPassword = "Sip-Password";
	public static final String dualMode = "Dual-Mode";
	public static final String dualModeNetwork = "Dual-Mode-Network";
	public static final String debugLog = "Debug-Log";
	public static final String customizedFeature = "Customized-Feature";
	public static final String httpsPort = "Https-Port";
}
