/*
 * Holds the extended 'Misc settings' as forty fields, eight ints and thirty-two strings, and moves
 * them between memory and an XML DOM tree. writeXml appends one child element per field under a
 * given parent. readXml takes one element at a time, matches its name against the same tag
 * constants and stores its value attribute, parsing the eight int settings with Integer.parseInt.
 * The overridden getters and setters read and replace the fields directly. resetToDefaults returns
 * all but four connection fields to their initial values, the copy constructor duplicates every
 * field, and asBinder hands out one stub object built around this instance.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.os.IBinder;

import com.jalreto.callsettings.ElementWalker;
import com.jalreto.mcclient.service.FileLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extended settings of the section 'Misc settings'.
 * 
 * Every setting is written to and read from an XML element named after
 * the setting, holding its value in the <code>value</code> attribute.
 */

public final class MiscSettings2 extends ElementWalker implements ISettingsService {
	
	/**
	 * Element names that writeXml creates and readXml matches with a case-sensitive equals, so
	 * each string, spelling included, is part of the stored XML format. Renaming one makes readXml
	 * skip elements saved under the old name, and that field keeps whatever value it already had.
	 */
	public final String autoLoginTag = "AutoLogin";
	public final String userCallNumberTag = "UserCallNumber";
	public final String pinTag = "PIN";
	public final String pbxDialingNumberTag = "PBXDialingNumber";
	public final String voiceMailNumberTag = "VoiceMailNumber";
	public final String takeNumberTag = "TakeNumber";
	public final String mwiClipTag = "MWICLIP";
	public final String mtcNumberTag = "MTCNumber";
	/**
	 * Matched exactly as spelled here, so existing XML must use this same spelling. toString
	 * prints a different literal label for this setting, so log output and element name differ for
	 * it.
	 */
	public final String pbxExchangeBusinessCodeTag = "PBXExchnageBuisnessCode";
	public final String pbxInternationalAccessCodeTag = "PBXInternationalAccessCode";
	public final String extendedDtmfTag = "ExtendedDTMF";
	public final String dtmfDelayTag = "DTMFDelay";
	public final String pbxVersionTag = "PBXVersion";
	public final String alarmNumberTag = "AlarmNumber";
	public final String hideSettingsTag = "HideSettings";
	public final String hideFeaturesTag = "HideFeatures";
	public final String minimumExternalNumberLengthTag = "MinimumExternalNumberLength";
	public final String keyboardAutoLockIntervalTag = "KeyboardAutoLockInterval";
	public final String identificationNumberTag = "IdentificationNumber";
	public final String dialModeTag = "DialMode";
	/**
	 * This element name carries the fastForwardNumber field, so the XML name and the accessor
	 * names do not match one another.
	 */
	public final String fastForwardTag = "FastForward";
	/**
	 * The lowercase "to" is significant, because readXml compares names case-sensitively.
	 */
	public final String setAdditionalConfigToDefaultTag = "SetAdditionalConfigtoDefault";
	public final String autoStartTag = "AutoStart";
	public final String customizedFeatureTag = "CustomizedFeature";
	public final String lcrTag = "LCR";
	public final String operatorSuppDialingTag = "OperatorSuppDialing";
	public final String cbServerHostTag = "CBServerHost";
	public final String cbServerPortTag = "CBServerPort";
	public final String lcrServerHostTag = "LCRServerHost";
	public final String lcrServerPortTag = "LCRServerPort";
	/**
	 * These three tags are private while the others are public, so code outside the class cannot
	 * read these element names through the instance.
	 */
	private final String callingNumberTag = "CallingNumber";
	private final String ecnNumberTag = "ECNNumber";
	private final String lcrDownloadIntervalTag = "LCRDownloadInterval";
	/**
	 * Elements with this name and the next one are the only ones readXml logs unconditionally,
	 * whatever debugEnabled holds.
	 */
	public final String lcrDownloadSuccessTag = "LCRDownloadSuccess";
	public final String featureFileDownloadSuccessTag = "FeatureFileDownloadSuccess";
	public final String travelSimTag = "TravelSIM";
	public final String downloadTag = "Download";
	public final String configurationUrlTag = "Configuration_URL";
	public final String internalExtensionLengthTag = "InternalExtensionLength";
	public final String terminationCharacterTag = "TerminationCharacter";
	
	
	/**
	 * Attribute that carries each setting's text on its element. writeXml sets it and readXml
	 * reads it through Element.getAttribute, which gives an empty string when the attribute is
	 * absent.
	 */
	public final String valueAttribute = "value";
	/**
	 * Tag passed as the first argument to every FileLogger.logInfo call in readXml.
	 */
	private String 		logTag 			= "RalvinixData";
	/**
	 * Gates the per-element log lines in readXml. It starts false and nothing in this class
	 * assigns it.
	 */
	private boolean 	debugEnabled 	= false;
	/**
	 * One stub per instance, constructed with this instance during field initialization. Because
	 * it is declared above the setting fields, the stub's constructor runs while those fields
	 * still hold null or 0, before their own initializers and before any constructor body.
	 */
	private final RalvinixDataStub binder = new MiscSettingsStub(this);
	/**
	 * Int getters return the stored value, which is 0 until a setter, readXml or the copy
	 * constructor changes it.
	 */
	@Override
	public final int getLcr(){
		return lcr;
	}
	/**
	 * Setters store the argument as given, with no trimming, parsing or range check. The value
	 * reaches XML only when writeXml is next called.
	 */
	@Override
	public final void setLcrServerPort(String value){
		lcrServerPort = value;
	}
	@Override
	public final int getOperatorSuppDialing(){
		return operatorSuppDialing;
	}
	@Override
	public final void setConfigurationUrl(String value){
		configurationUrl = value;
	}
	@Override
	public final String getCbServerHost(){
		return cbServerHost;
	}
	@Override
	public final void setInternalExtensionLength(String value){
		internalExtensionLength = value;
	}
	@Override
	public final String getCbServerPort(){
		return cbServerPort;
	}
	@Override
	public final void setTerminationCharacter(String value){
		terminationCharacter = value;
	}
	@Override
	public final String getCallingNumber(){
		return callingNumber;
	}
	@Override
	public final void setLcrDownloadSuccess(String value){
		lcrDownloadSuccess = value;
	}
	@Override
	public final String getEcnNumber(){
		return ecnNumber;
	}
	@Override
	public final void setFeatureFileDownloadSuccess(String value){
		featureFileDownloadSuccess = value;
	}
	/**
	 * Returns the interval exactly as text. Nothing here checks that it is numeric, unlike the int
	 * settings, which readXml parses.
	 */
	@Override
	public final String getLcrDownloadInterval(){
		return lcrDownloadInterval;
	}
	@Override
	public final String getLcrServerHost(){
		return lcrServerHost;
	}
	@Override
	public final String getLcrServerPort(){
		return lcrServerPort;
	}
	@Override
	public final int getTravelSim(){
		return travelSim;
	}
	@Override
	public final int getDownload(){
		return download;
	}
	@Override
	public final String getConfigurationUrl(){
		return configurationUrl;
	}
	@Override
	public final String getInternalExtensionLength(){
		return internalExtensionLength;
	}
	@Override
	public final String getTerminationCharacter(){
		return terminationCharacter;
	}
	@Override
	public final String getLcrDownloadSuccess(){
		return lcrDownloadSuccess;
	}
	@Override
	public final String getFeatureFileDownloadSuccess(){
		return featureFileDownloadSuccess;
	}
	/**
	 * Leaves every setting at its declared initial value: 0 for the eight int settings and an
	 * empty string for the thirty-two string settings.
	 */
	public MiscSettings2(){
	}
	
	// Copy constructor
	public MiscSettings2(MiscSettings2 ms){
		// Copies all forty settings one by one; the strings are shared by reference, which is
		// harmless to the copy since String is immutable. logTag, debugEnabled and binder are not
		// copied, so the copy gets its own stub around itself. A null argument throws
		// NullPointerException on this first read.
		autoLogin = ms.autoLogin;
		userCallNumber = ms.userCallNumber;
		pin = ms.pin;
		pbxDialingNumber = ms.pbxDialingNumber;
		voiceMailNumber = ms.voiceMailNumber;
		takeNumber = ms.takeNumber;
		mwiClip = ms.mwiClip;
		mtcNumber = ms.mtcNumber;
		pbxExchangeBusinessCode = ms.pbxExchangeBusinessCode;
		pbxInternationalAccessCode = ms.pbxInternationalAccessCode;
		extendedDtmf = ms.extendedDtmf;
		dtmfDelay = ms.dtmfDelay;
		pbxVersion = ms.pbxVersion;
		alarmNumber = ms.alarmNumber;
		hideSettings = ms.hideSettings;
		hideFeatures = ms.hideFeatures;
		minimumExternalNumberLength = ms.minimumExternalNumberLength;
		keyboardAutoLockInterval = ms.keyboardAutoLockInterval;
		identificationNumber = ms.identificationNumber;
		dialMode = ms.dialMode;
		fastForwardNumber = ms.fastForwardNumber;
		setAdditionalConfigToDefault = ms.setAdditionalConfigToDefault;
		autoStart = ms.autoStart;
		lcr = ms.lcr;
		operatorSuppDialing = ms.operatorSuppDialing;
		cbServerHost = ms.cbServerHost;
		cbServerPort = ms.cbServerPort;
		lcrServerHost = ms.lcrServerHost;
		lcrServerPort = ms.lcrServerPort;
		callingNumber = ms.callingNumber;
		ecnNumber = ms.ecnNumber;
		lcrDownloadInterval = ms.lcrDownloadInterval;
		customizedFeature = ms.customizedFeature;
		lcrDownloadSuccess = ms.lcrDownloadSuccess;
		featureFileDownloadSuccess = ms.featureFileDownloadSuccess;
		travelSim = ms.travelSim;
		download = ms.download;
		configurationUrl = ms.configurationUrl;
		internalExtensionLength = ms.internalExtensionLength;
		terminationCharacter = ms.terminationCharacter;
	}
	 
	/**
	 * These initializers run before every constructor body, including the copy constructor, which
	 * then overwrites each one. Every field appears in five places: here, the copy constructor,
	 * resetToDefaults, writeXml and readXml. A field left out of one of them is not copied, reset,
	 * written or read there.
	 */
	private int autoLogin = 0;
	private String userCallNumber = "";
	private String pin = "";
	private String pbxDialingNumber = "";
	private String voiceMailNumber = "";
	private String takeNumber = "";
	private String mwiClip = "";
	private String mtcNumber = "";
	private String pbxExchangeBusinessCode = "";
	private String pbxInternationalAccessCode = "";
	private String extendedDtmf = "";
	private String dtmfDelay = "";
	private String pbxVersion = "";
	private String alarmNumber = "";
	private String hideSettings = "";
	private String hideFeatures = "";
	private String minimumExternalNumberLength = "";
	private String keyboardAutoLockInterval = "";
	private String identificationNumber = "";
	private int dialMode = 0;
	private String fastForwardNumber = "";
	private String setAdditionalConfigToDefault = "";
	private int autoStart = 0;
	private int lcr = 0;
	private int operatorSuppDialing = 0;
	private String cbServerHost = "";
	private String cbServerPort = "";
	private String lcrServerHost = "";
	private String lcrServerPort = "";
	private String callingNumber = "";
	private String ecnNumber = "";
	private String lcrDownloadInterval = "";
	private int customizedFeature = 0;
	private String lcrDownloadSuccess = "";
	private String featureFileDownloadSuccess = "";
	private int travelSim = 0;
	private int download = 0;
	private String configurationUrl = "";
	private String internalExtensionLength = "";
	private String terminationCharacter = "";
	
	// The callback and LCR server host and port are kept
	@Override
	public final void resetToDefaults(){
		// Assigns thirty-six of the forty fields the same values as their initializers: 0 for ints
		// and an empty string for strings. The binder is untouched, so asBinder keeps returning
		// the same object after a reset.
		autoLogin = 0;
		userCallNumber = "";
		pin = "";
		pbxDialingNumber = "";
		voiceMailNumber = "";
		takeNumber = "";
		mwiClip = "";
		mtcNumber = "";
		pbxExchangeBusinessCode = "";
		pbxInternationalAccessCode = "";
		extendedDtmf = "";
		dtmfDelay = "";
		pbxVersion = "";
		alarmNumber = "";
		hideSettings = "";
		hideFeatures = "";
		minimumExternalNumberLength = "";
		keyboardAutoLockInterval = "";
		identificationNumber = "";
		dialMode = 0;
		fastForwardNumber = "";
		setAdditionalConfigToDefault = "";
		autoStart = 0;
		lcr = 0;
		operatorSuppDialing = 0;
		callingNumber = "";
		ecnNumber = "";
		lcrDownloadInterval = "";
		customizedFeature = 0;
		lcrDownloadSuccess = "";
		featureFileDownloadSuccess = "";
		travelSim = 0;
		download = 0;
		configurationUrl = "";
		internalExtensionLength = "";
		terminationCharacter = "";
	}
	
	/**
	 * The body is empty, so calling it changes no setting and leaves the binder as it is.
	 */
	@Override
	public final void release(){
	}
	/**
	 * Int setters accept any int. writeXml later prints it as decimal text; for example, -1
	 * becomes "-1", which readXml parses back to -1.
	 */
	@Override
	public final void setAutoLogin(int value){
		autoLogin = value;
	}
	@Override
	public final void setDialMode(int value){
		dialMode = value;
	}
	@Override
	public final void setAutoStart(int value){
		autoStart = value;
	}
	@Override
	public final void setCustomizedFeature(int value){
		customizedFeature = value;
	}
	@Override
	public final void setLcr(int value){
		lcr = value;
	}
	@Override
	public final void setOperatorSuppDialing(int value){
		operatorSuppDialing = value;
	}
	@Override
	public final void setTravelSim(int value){
		travelSim = value;
	}
	@Override
	public final void setDownload(int value){
		download = value;
	}
	/**
	 * String setters keep a null if one is passed. writeXml then writes it as the text "null" via
	 * String.valueOf, and readXml brings it back as that four-letter string rather than as null.
	 */
	@Override
	public final void setUserCallNumber(String value){
		userCallNumber = value;
	}
	@Override
	public final void setPin(String value){
		pin = value;
	}
	@Override
	public final void setPbxDialingNumber(String value){
		pbxDialingNumber = value;
	}
	@Override
	public final void setVoiceMailNumber(String value){
		voiceMailNumber = value;
	}
	@Override
	public final void setTakeNumber(String value){
		takeNumber = value;
	}
	@Override
	public final void setMwiClip(String value){
		mwiClip = value;
	}
	@Override
	public final void setMtcNumber(String value){
		mtcNumber = value;
	}
	@Override
	public final void setPbxExchangeBusinessCode(String value){
		pbxExchangeBusinessCode = value;
	}
	@Override
	public final void setPbxInternationalAccessCode(String value){
		pbxInternationalAccessCode = value;
	}
	@Override
	public final void setExtendedDtmf(String value){
		extendedDtmf = value;
	}
	@Override
	public final void setDtmfDelay(String value){
		dtmfDelay = value;
	}
	@Override
	public final void setPbxVersion(String value){
		pbxVersion = value;
	}
	@Override
	public final void setAlarmNumber(String value){
		alarmNumber = value;
	}
	@Override
	public final void setHideSettings(String value){
		 hideSettings = value;
	}
	@Override
	public final void setHideFeatures(String value){
		hideFeatures = value;
	}
	@Override
	public final void setMinimumExternalNumberLength(String value){
		minimumExternalNumberLength = value;
	}
	@Override
	public final void setKeyboardAutoLockInterval(String value){
		keyboardAutoLockInterval = value;
	}
	@Override
	public final void setIdentificationNumber(String value){
		identificationNumber = value;
	}
	/**
	 * Fills the field that writeXml stores under the FastForward element name.
	 */
	@Override
	public final void setFastForwardNumber(String value){
		 fastForwardNumber = value;
	}
	@Override
	public final void setSetAdditionalConfigToDefault(String value){
		setAdditionalConfigToDefault = value;
	}
	@Override
	public final void setCbServerHost(String value){
		cbServerHost = value;
	}
	@Override
	public final void setCbServerPort(String value){
		cbServerPort = value;
	}
	@Override
	public final void setCallingNumber(String value){
		callingNumber = value;
	}
	@Override
	public final void setEcnNumber(String value){
		ecnNumber = value;
	}
	@Override
	public final void setLcrDownloadInterval(String value){
		lcrDownloadInterval = value;
	}
	@Override
	public final void setLcrServerHost(String value){
		 lcrServerHost = value;
	}
	/**
	 * Getters return the fields directly. For string settings, the result is the very reference
	 * last set, copied or read from XML.
	 */
	@Override
	public final int getAutoLogin(){
		return autoLogin;
	}
	@Override
	public final int getDialMode(){
		return dialMode;
	}
	@Override
	public final int getAutoStart(){
		return autoStart;
	}
	@Override
	public final int getCustomizedFeature(){
		return customizedFeature;
	}
	@Override
	public final String getUserCallNumber(){
		return userCallNumber;
	}
	@Override
	public final String getPin(){
		return pin;
	}
	@Override
	public final String getPbxDialingNumber(){
		return pbxDialingNumber;
	}
	@Override
	public final String getVoiceMailNumber(){
		return voiceMailNumber;
	}
	@Override
	public final String getTakeNumber(){
		return takeNumber;
	}
	@Override
	public final String getMwiClip(){
		return mwiClip;
	}
	@Override
	public final String getMtcNumber(){
		return mtcNumber;
	}
	@Override
	public final String getPbxExchangeBusinessCode(){
		return pbxExchangeBusinessCode;
	}
	@Override
	public final String getPbxInternationalAccessCode(){
		return pbxInternationalAccessCode;
	}
	@Override
	public final String getExtendedDtmf(){
		return extendedDtmf;
	}
	@Override
	public final String getDtmfDelay(){
		return dtmfDelay;
	}
	@Override
	public final String getPbxVersion(){
		return pbxVersion;
	}
	@Override
	public final String getAlarmNumber(){
		return alarmNumber;
	}
	@Override
	public final String getHideSettings(){
		return hideSettings;
	}
	@Override
	public final String getHideFeatures(){
		return hideFeatures;
	}
	@Override
	public final String getMinimumExternalNumberLength(){
		return minimumExternalNumberLength;
	}
	@Override
	public final String getKeyboardAutoLockInterval(){
		return keyboardAutoLockInterval;
	}
	@Override
	public final String getIdentificationNumber(){
		return identificationNumber;
	}
	@Override
	public final String getFastForwardNumber(){
		return fastForwardNumber;
	}
	@Override
	public final String getSetAdditionalConfigToDefault(){
		return setAdditionalConfigToDefault;
	}

	@Override
	public final String toString(){
		// Despite its name, this local holds a newline, so each setting appears on its own line,
		// prefixed with " => ".
		final String tab = "\n";

		// Most labels reuse the tag constants. Five use literals that differ from their element
		// names (PBXExchangeBuisnessCode, FastForwardNumber, SetAdditionalConfigToDefault, Lcr,
		// ConfigurationURL), so a log search by element name misses those five. A fresh instance
		// yields lines such as " => AutoLogin: 0", and the PIN appears as stored.
		String retValue = "MiscSettings (extended):"
			+ tab + " => " + autoLoginTag + ": " + autoLogin
			+ tab + " => " + userCallNumberTag + ": " + userCallNumber
			+ tab + " => " + pinTag + ": " + pin
			+ tab + " => " + pbxDialingNumberTag + ": " + pbxDialingNumber
			+ tab + " => " + voiceMailNumberTag + ": " + voiceMailNumber
			+ tab + " => " + takeNumberTag + ": " + takeNumber
			+ tab + " => " + mwiClipTag + ": " + mwiClip
			+ tab + " => " + mtcNumberTag + ": " + mtcNumber
			+ tab + " => " + "PBXExchangeBuisnessCode" + ": " + pbxExchangeBusinessCode
			+ tab + " => " + pbxInternationalAccessCodeTag + ": " + pbxInternationalAccessCode
			+ tab + " => " + extendedDtmfTag + ": " + extendedDtmf
			+ tab + " => " + dtmfDelayTag + ": " + dtmfDelay
			+ tab + " => " + pbxVersionTag + ": " + pbxVersion
			+ tab + " => " + alarmNumberTag + ": " + alarmNumber
			+ tab + " => " + hideSettingsTag + ": " + hideSettings
			+ tab + " => " + hideFeaturesTag + ": " + hideFeatures
			+ tab + " => " + minimumExternalNumberLengthTag + ": " + minimumExternalNumberLength
			+ tab + " => " + keyboardAutoLockIntervalTag + ": " + keyboardAutoLockInterval
			+ tab + " => " + identificationNumberTag + ": " + identificationNumber
			+ tab + " => " + dialModeTag + ": " + dialMode
			+ tab + " => " + "FastForwardNumber" + ": " + fastForwardNumber
			+ tab + " => " + "SetAdditionalConfigToDefault" + ": " + setAdditionalConfigToDefault
			+ tab + " => " + autoStartTag + ": " + autoStart
			+ tab + " => " + "Lcr" + ": " + lcr
			+ tab + " => " + operatorSuppDialingTag + ": " + operatorSuppDialing
			+ tab + " => " + cbServerHostTag + ": " + cbServerHost
			+ tab + " => " + cbServerPortTag + ": " + cbServerPort
			+ tab + " => " + lcrServerHostTag + ": " + lcrServerHost
			+ tab + " => " + lcrServerPortTag + ": " + lcrServerPort
			+ tab + " => " + callingNumberTag + ": " + callingNumber
			+ tab + " => " + ecnNumberTag + ": " + ecnNumber
			+ tab + " => " + lcrDownloadIntervalTag + ": " + lcrDownloadInterval
			+ tab + " => " + customizedFeatureTag + ": " + customizedFeature
			+ tab + " => " + lcrDownloadSuccessTag + ": " + lcrDownloadSuccess
			+ tab + " => " + featureFileDownloadSuccessTag + ": " + featureFileDownloadSuccess
			+ tab + " => " + travelSimTag + ": " + travelSim
			+ tab + " => " + downloadTag + ": " + download
			+ tab + " => " + "ConfigurationURL" + ": " + configurationUrl
			+ tab + " => " + internalExtensionLengthTag + ": " + internalExtensionLength
		    + tab + " => " + terminationCharacterTag + ": " + terminationCharacter;
		
		return retValue;
	}	
	@Override
	public final void writeXml(Document doc, Element parent){
		// One variable is reused for each element: create it, set the value attribute, append it.
		// Elements go after any existing children of parent, so calling this twice on the same
		// parent leaves two elements per setting. readXml would then let the later one win.
		Element el;
		el = doc.createElement(autoLoginTag);
		// String.valueOf(int) gives decimal text; for example, autoLogin 1 is written as
		// value="1", which readXml turns back into 1 with Integer.parseInt.
		el.setAttribute(valueAttribute, String.valueOf(getAutoLogin()));
		parent.appendChild(el);
		el = doc.createElement(userCallNumberTag);
		// For string settings, String.valueOf(Object) returns the string itself, or the text
		// "null" when the field is null, so no element is ever written without a value attribute.
		el.setAttribute(valueAttribute, String.valueOf(getUserCallNumber()));
		parent.appendChild(el);
		el = doc.createElement(pinTag);
		el.setAttribute(valueAttribute, String.valueOf(getPin()));
		parent.appendChild(el);
		el = doc.createElement(pbxDialingNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getPbxDialingNumber()));
		parent.appendChild(el);
		el = doc.createElement(voiceMailNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getVoiceMailNumber()));
		parent.appendChild(el);
		el = doc.createElement(takeNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getTakeNumber()));
		parent.appendChild(el);
		el = doc.createElement(mwiClipTag);
		el.setAttribute(valueAttribute, String.valueOf(getMwiClip()));
		parent.appendChild(el);
		el = doc.createElement(mtcNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getMtcNumber()));
		parent.appendChild(el);
		el = doc.createElement(pbxExchangeBusinessCodeTag);
		el.setAttribute(valueAttribute, String.valueOf(getPbxExchangeBusinessCode()));
		parent.appendChild(el);
		el = doc.createElement(pbxInternationalAccessCodeTag);
		el.setAttribute(valueAttribute, String.valueOf(getPbxInternationalAccessCode()));
		parent.appendChild(el);
		el = doc.createElement(extendedDtmfTag);
		el.setAttribute(valueAttribute, String.valueOf(getExtendedDtmf()));
		parent.appendChild(el);
		el = doc.createElement(dtmfDelayTag);
		el.setAttribute(valueAttribute, String.valueOf(getDtmfDelay()));
		parent.appendChild(el);
		el = doc.createElement(pbxVersionTag);
		el.setAttribute(valueAttribute, String.valueOf(getPbxVersion()));
		parent.appendChild(el);
		el = doc.createElement(alarmNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getAlarmNumber()));
		parent.appendChild(el);
		el = doc.createElement(hideSettingsTag);
		el.setAttribute(valueAttribute, String.valueOf(getHideSettings()));
		parent.appendChild(el);
		el = doc.createElement(hideFeaturesTag);
		el.setAttribute(valueAttribute, String.valueOf(getHideFeatures()));
		parent.appendChild(el);
		el = doc.createElement(minimumExternalNumberLengthTag);
		el.setAttribute(valueAttribute, String.valueOf(getMinimumExternalNumberLength()));
		parent.appendChild(el);
		el = doc.createElement(keyboardAutoLockIntervalTag);
		el.setAttribute(valueAttribute, String.valueOf(getKeyboardAutoLockInterval()));
		parent.appendChild(el);
		el = doc.createElement(identificationNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getIdentificationNumber()));
		parent.appendChild(el);
		el = doc.createElement(dialModeTag);
		el.setAttribute(valueAttribute, String.valueOf(getDialMode()));
		parent.appendChild(el);
		// The FastForward element carries fastForwardNumber, mirroring the branch in readXml that
		// reads it back into that field.
		el = doc.createElement(fastForwardTag);
		el.setAttribute(valueAttribute, String.valueOf(getFastForwardNumber()));
		parent.appendChild(el);
		el = doc.createElement(setAdditionalConfigToDefaultTag);
		el.setAttribute(valueAttribute, String.valueOf(getSetAdditionalConfigToDefault()));
		parent.appendChild(el);
		el = doc.createElement(autoStartTag);
		el.setAttribute(valueAttribute, String.valueOf(getAutoStart()));
		parent.appendChild(el);
		el = doc.createElement(customizedFeatureTag);
		el.setAttribute(valueAttribute, String.valueOf(getCustomizedFeature()));
		parent.appendChild(el);
		el = doc.createElement(lcrTag);
		el.setAttribute(valueAttribute, String.valueOf(getLcr()));
		parent.appendChild(el);
		el = doc.createElement(operatorSuppDialingTag);
		el.setAttribute(valueAttribute, String.valueOf(getOperatorSuppDialing()));
		parent.appendChild(el);
		// From here on, the write order differs from the field order and from toString. readXml
		// matches by name, so element order does not affect reading.
		el = doc.createElement(callingNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getCallingNumber()));
		parent.appendChild(el);
		el = doc.createElement(cbServerHostTag);
		el.setAttribute(valueAttribute, String.valueOf(getCbServerHost()));
		parent.appendChild(el);
		el = doc.createElement(cbServerPortTag);
		el.setAttribute(valueAttribute, String.valueOf(getCbServerPort()));
		parent.appendChild(el);
		el = doc.createElement(lcrServerHostTag);
		el.setAttribute(valueAttribute, String.valueOf(getLcrServerHost()));
		parent.appendChild(el);
		el = doc.createElement(lcrServerPortTag);
		el.setAttribute(valueAttribute, String.valueOf(getLcrServerPort()));
		parent.appendChild(el);
		el = doc.createElement(ecnNumberTag);
		el.setAttribute(valueAttribute, String.valueOf(getEcnNumber()));
		parent.appendChild(el);
		el = doc.createElement(lcrDownloadIntervalTag);
		el.setAttribute(valueAttribute, String.valueOf(getLcrDownloadInterval()));
		parent.appendChild(el);
		el = doc.createElement(travelSimTag);
		el.setAttribute(valueAttribute, String.valueOf(getTravelSim()));
		parent.appendChild(el);
		el = doc.createElement(downloadTag);
		el.setAttribute(valueAttribute, String.valueOf(getDownload()));
		parent.appendChild(el);
		el = doc.createElement(configurationUrlTag);
		el.setAttribute(valueAttribute, String.valueOf(getConfigurationUrl()));
		parent.appendChild(el);
		el = doc.createElement(internalExtensionLengthTag);
		el.setAttribute(valueAttribute, String.valueOf(getInternalExtensionLength()));
		parent.appendChild(el);
		el = doc.createElement(terminationCharacterTag);
		el.setAttribute(valueAttribute, String.valueOf(getTerminationCharacter()));
		parent.appendChild(el);
		// The two download-success elements are written last, after terminationCharacter. All
		// forty settings, including the four kept by resetToDefaults, are written on every call.
		el = doc.createElement(lcrDownloadSuccessTag);
		el.setAttribute(valueAttribute, String.valueOf(getLcrDownloadSuccess()));
		parent.appendChild(el);
		el = doc.createElement(featureFileDownloadSuccessTag);
		el.setAttribute(valueAttribute, String.valueOf(getFeatureFileDownloadSuccess()));
		parent.appendChild(el);

	}
	
	@Override
	public final void readXml(Element e) {
		// Handles only the element passed in; its children are not visited. The name is compared
		// against each tag in turn, and since the tags are distinct, at most one branch runs. An
		// element with any other name is ignored without error, leaving every field unchanged.
		if (e.getNodeName().equals(autoLoginTag)){
			if (debugEnabled) FileLogger.logInfo(logTag, autoLoginTag + " value is "+valueAttribute);
			// Integer.parseInt throws NumberFormatException for an empty or non-numeric value; a
			// missing value attribute gives "" and so throws. The field then keeps its earlier
			// value, and the exception propagates to the caller. A signed value such as "-3"
			// parses to -3.
			autoLogin = Integer.parseInt(e.getAttribute(valueAttribute));
		} else if (e.getNodeName().equals(userCallNumberTag)){
			if (debugEnabled) FileLogger.logInfo(logTag, userCallNumberTag + " value is " + valueAttribute);
			// String settings take the attribute text unchanged. A missing attribute yields an
			// empty string, so this path never stores null.
			userCallNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(pinTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, pinTag + " value is "+ valueAttribute);
	    	pin = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(pbxDialingNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, pbxDialingNumberTag + " value is "+ valueAttribute);
	    	pbxDialingNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(voiceMailNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, voiceMailNumberTag + " value is "+ valueAttribute);
	    	voiceMailNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(takeNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, takeNumberTag + " value is "+ valueAttribute);
	    	takeNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(mwiClipTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, mwiClipTag + " value is "+ valueAttribute);
	    	mwiClip = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(mtcNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, mtcNumberTag + " value is "+ valueAttribute);
	    	mtcNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(pbxExchangeBusinessCodeTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, pbxExchangeBusinessCodeTag + " value is "+ valueAttribute);
	    	pbxExchangeBusinessCode = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(pbxInternationalAccessCodeTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, pbxInternationalAccessCodeTag + " value is "+ valueAttribute);
	    	pbxInternationalAccessCode = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(extendedDtmfTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, extendedDtmfTag + " value is "+ valueAttribute);
	    	extendedDtmf = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(dtmfDelayTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, dtmfDelayTag + " value is "+ valueAttribute);
	    	dtmfDelay = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(pbxVersionTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, pbxVersionTag + " value is "+ valueAttribute);
	    	pbxVersion = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(alarmNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, alarmNumberTag + " value is "+ valueAttribute);
	    	alarmNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(hideSettingsTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, hideSettingsTag + " value is "+ valueAttribute);
	    	hideSettings = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(hideFeaturesTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, hideFeaturesTag + " value is "+ valueAttribute);
	    	hideFeatures = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(minimumExternalNumberLengthTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, minimumExternalNumberLengthTag + " value is "+ valueAttribute);
	    	minimumExternalNumberLength = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(keyboardAutoLockIntervalTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, keyboardAutoLockIntervalTag + " value is "+ valueAttribute);
	    	keyboardAutoLockInterval = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(identificationNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, identificationNumberTag + " value is "+ valueAttribute);
	    	identificationNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(dialModeTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, dialModeTag + " value is "+ valueAttribute);
	    	// Parsed like autoLogin: a value of "2" sets dialMode to 2, and an empty or
	    	// non-numeric value throws before the field changes.
	    	dialMode = Integer.parseInt(e.getAttribute(valueAttribute));
	    } else if (e.getNodeName().equals(fastForwardTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, fastForwardTag + " value is "+ valueAttribute);
	    	// The FastForward element name fills fastForwardNumber, matching what writeXml emits.
	    	fastForwardNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(setAdditionalConfigToDefaultTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, setAdditionalConfigToDefaultTag + " value is "+ valueAttribute);
	    	setAdditionalConfigToDefault = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(autoStartTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, autoStartTag + " value is "+ valueAttribute);
	    	autoStart = Integer.parseInt(e.getAttribute(valueAttribute));
	    } else if (e.getNodeName().equals(lcrTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, lcrTag + " value is "+ valueAttribute);
	    	// The element name here is "LCR", not the "Lcr" label that toString prints for the
	    	// same setting.
	    	lcr = Integer.parseInt(e.getAttribute(valueAttribute));
	    } else if (e.getNodeName().equals(callingNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, callingNumberTag + " value is "+ valueAttribute);
	    	callingNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(cbServerHostTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, cbServerHostTag + " value is "+ valueAttribute);
	    	cbServerHost = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(cbServerPortTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, cbServerPortTag + " value is "+ valueAttribute);
	    	cbServerPort = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(lcrServerHostTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, lcrServerHostTag + " value is "+ valueAttribute);
	    	lcrServerHost = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(lcrServerPortTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, lcrServerPortTag + " value is "+ valueAttribute);
	    	lcrServerPort = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(ecnNumberTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, ecnNumberTag + " value is "+ valueAttribute);
	    	ecnNumber = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(lcrDownloadIntervalTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, lcrDownloadIntervalTag + " value is "+ valueAttribute);
	    	lcrDownloadInterval = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(operatorSuppDialingTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, operatorSuppDialingTag + " value is "+ valueAttribute);
	    	// operatorSuppDialing is checked after the server and ECN branches. The position in
	    	// this chain only changes how many comparisons run, not which branch matches.
	    	operatorSuppDialing = Integer.parseInt(e.getAttribute(valueAttribute));
	    } else if (e.getNodeName().equals(customizedFeatureTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, customizedFeatureTag + " value is "+ valueAttribute);
	    	customizedFeature = Integer.parseInt(e.getAttribute(valueAttribute));
	    } else if (e.getNodeName().equals(travelSimTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, travelSimTag + " value is "+ valueAttribute);
	    	travelSim = Integer.parseInt(e.getAttribute(valueAttribute));
	    } else if (e.getNodeName().equals(downloadTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, downloadTag + " value is "+ valueAttribute);
	    	download = Integer.parseInt(e.getAttribute(valueAttribute));
	    } else if (e.getNodeName().equals(configurationUrlTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, configurationUrlTag + " value is "+ valueAttribute);
	    	configurationUrl = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(internalExtensionLengthTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, internalExtensionLengthTag + " value is "+ valueAttribute);
	    	internalExtensionLength = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(terminationCharacterTag)){
	    	if (debugEnabled) FileLogger.logInfo(logTag, terminationCharacterTag + " value is "+ valueAttribute);
	    	terminationCharacter = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(lcrDownloadSuccessTag)){
	    	// Logs whether or not debugEnabled is set, unlike every branch above. Each element
	    	// with this name therefore produces a log line.
	    	FileLogger.logInfo(logTag, lcrDownloadSuccessTag + " value is " + valueAttribute);
	    	lcrDownloadSuccess = e.getAttribute(valueAttribute);
	    } else if (e.getNodeName().equals(featureFileDownloadSuccessTag)){
	    	FileLogger.logInfo(logTag, featureFileDownloadSuccessTag + " value is " + valueAttribute);
	    	featureFileDownloadSuccess = e.getAttribute(valueAttribute);
	    } 
	}
	/**
	 * Returns the binder built at construction, the same object on every call; neither
	 * resetToDefaults nor release replaces it.
	 */
	@Override
	public final IBinder asBinder(){
		return binder;
	}
}
