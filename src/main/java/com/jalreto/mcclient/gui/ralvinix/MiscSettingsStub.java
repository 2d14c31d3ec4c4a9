/*
 * Adapts a MiscSettings2 object to the RalvinixDataStub type by forwarding each getter and setter,
 * with the value unchanged, to the same-named method on the wrapped settings. The stub keeps no
 * state of its own, so a getter returns whatever MiscSettings2 holds, including values written
 * through the matching setter. Every setter here has a matching getter, and each method overrides
 * one in RalvinixDataStub.
 */
package com.jalreto.mcclient.gui.ralvinix;

final class MiscSettingsStub extends RalvinixDataStub {
	
	/**
	 * Set once in the constructor and never replaced; stubs built over the same MiscSettings2
	 * object see each other's writes.
	 */
	final MiscSettings2 settings;

	/**
	 * A null argument is stored as is and only fails, with a NullPointerException, on the first
	 * forwarded call.
	 */
	MiscSettingsStub(final MiscSettings2 settings) {
		this.settings = settings;
	}
	
	@Override
	public final int getLcr() {
		return settings.getLcr();
	}

	@Override
	public final void setLcrServerPort(String text) {
		settings.setLcrServerPort(text);
	}

	@Override
	public final int getOperatorSuppDialing() {
		return settings.getOperatorSuppDialing();
	}

	@Override
	public final void setConfigurationUrl(String text) {
		settings.setConfigurationUrl(text);
	}

	@Override
	public final String getCbServerHost() {
		return settings.getCbServerHost();
	}

	@Override
	public final void setInternalExtensionLength(String string) {
		settings.setInternalExtensionLength(string);
	}

	@Override
	public final String getCbServerPort() {
		return settings.getCbServerPort();
	}

	@Override
	public final void setTerminationCharacter(String string) {
		settings.setTerminationCharacter(string);
	}

	@Override
	public final String getCallingNumber() {
		return settings.getCallingNumber();
	}

	@Override
	public final void setLcrDownloadSuccess(String string) {
		settings.setLcrDownloadSuccess(string);
	}

	@Override
	public final String getEcnNumber() {
		return settings.getEcnNumber();
	}

	@Override
	public final void setFeatureFileDownloadSuccess(String string) {
		settings.setFeatureFileDownloadSuccess(string);
	}

	@Override
	public final String getLcrDownloadInterval() {
		return settings.getLcrDownloadInterval();
	}

	@Override
	public final String getLcrServerHost() {
		return settings.getLcrServerHost();
	}

	@Override
	public final String getLcrServerPort() {
		return settings.getLcrServerPort();
	}

	@Override
	public final int getTravelSim() {
		return settings.getTravelSim();
	}

	@Override
	public final int getDownload() {
		return settings.getDownload();
	}

	@Override
	public final String getConfigurationUrl() {
		return settings.getConfigurationUrl();
	}

	@Override
	public final String getInternalExtensionLength() {
		return settings.getInternalExtensionLength();
	}

	@Override
	public final String getTerminationCharacter() {
		return settings.getTerminationCharacter();
	}

	@Override
	public final String getLcrDownloadSuccess() {
		return settings.getLcrDownloadSuccess();
	}

	@Override
	public final String getFeatureFileDownloadSuccess() {
		return settings.getFeatureFileDownloadSuccess();
	}

	@Override
	public final void setAutoLogin(int c) {
		settings.setAutoLogin(c);
	}

	@Override
	public final void setUserCallNumber(String string) {
		settings.setUserCallNumber(string);
	}

	@Override
	public final void setDialMode(int c) {
		settings.setDialMode(c);
	}

	@Override
	public final void setPin(String string) {
		settings.setPin(string);
	}

	@Override
	public final int getAutoLogin() {
		return settings.getAutoLogin();
	}

	@Override
	public final void setPbxDialingNumber(String string) {
		settings.setPbxDialingNumber(string);
	}

	@Override
	public final void setAutoStart(int c) {
		settings.setAutoStart(c);
	}

	@Override
	public final String getUserCallNumber() {
		return settings.getUserCallNumber();
	}

	@Override
	public final void setVoiceMailNumber(String string) {
		settings.setVoiceMailNumber(string);
	}

	@Override
	public final void setCustomizedFeature(int c) {
		settings.setCustomizedFeature(c);
	}

	@Override
	public final String getPin() {
		return settings.getPin();
	}

	@Override
	public final void setTakeNumber(String string) {
		settings.setTakeNumber(string);
	}

	@Override
	public final void setLcr(int c) {
		settings.setLcr(c);
	}

	@Override
	public final String getPbxDialingNumber() {
		return settings.getPbxDialingNumber();
	}

	@Override
	public final void setMwiClip(String string) {
		settings.setMwiClip(string);
	}

	@Override
	public final void setOperatorSuppDialing(int c) {
		settings.setOperatorSuppDialing(c);
	}

	@Override
	public final String getVoiceMailNumber() {
		return settings.getVoiceMailNumber();
	}

	@Override
	public final void setMtcNumber(String string) {
		settings.setMtcNumber(string);
	}

	@Override
	public final void setTravelSim(int c) {
		settings.setTravelSim(c);
	}

	@Override
	public final String getTakeNumber() {
		return settings.getTakeNumber();
	}

	@Override
	public final void setPbxExchangeBusinessCode(String string) {
		settings.setPbxExchangeBusinessCode(string);
	}

	@Override
	public final void setDownload(int c) {
		settings.setDownload(c);
	}

	@Override
	public final String getMwiClip() {
		return settings.getMwiClip();
	}

	@Override
	public final void setPbxInternationalAccessCode(String string) {
		settings.setPbxInternationalAccessCode(string);
	}

	@Override
	public final String getMtcNumber() {
		return settings.getMtcNumber();
	}

	@Override
	public final void setExtendedDtmf(String string) {
		settings.setExtendedDtmf(string);
	}

	@Override
	public final String getPbxExchangeBusinessCode() {
		return settings.getPbxExchangeBusinessCode();
	}

	@Override
	public final void setDtmfDelay(String string) {
		settings.setDtmfDelay(string);
	}

	@Override
	public final String getPbxInternationalAccessCode() {
		return settings.getPbxInternationalAccessCode();
	}

	@Override
	public final void setPbxVersion(String string) {
		settings.setPbxVersion(string);
	}

	@Override
	public final String getExtendedDtmf() {
		return settings.getExtendedDtmf();
	}

	@Override
	public final void setAlarmNumber(String string) {
		settings.setAlarmNumber(string);
	}

	@Override
	public final String getDtmfDelay() {
		return settings.getDtmfDelay();
	}

	@Override
	public final void setHideSettings(String string) {
		settings.setHideSettings(string);
	}

	@Override
	public final String getPbxVersion() {
		return settings.getPbxVersion();
	}

	@Override
	public final void setHideFeatures(String string) {
		settings.setHideFeatures(string);
	}

	@Override
	public final String getAlarmNumber() {
		return settings.getAlarmNumber();
	}

	@Override
	public final void setMinimumExternalNumberLength(String string) {
		settings.setMinimumExternalNumberLength(string);
	}

	@Override
	public final String getHideSettings() {
		return settings.getHideSettings();
	}

	@Override
	public final void setKeyboardAutoLockInterval(String string) {
		settings.setKeyboardAutoLockInterval(string);
	}

	@Override
	public final String getHideFeatures() {
		return settings.getHideFeatures();
	}

	@Override
	public final void setIdentificationNumber(String string) {
		settings.setIdentificationNumber(string);
	}

	@Override
	public final String getMinimumExternalNumberLength() {
		return settings.getMinimumExternalNumberLength();
	}

	@Override
	public final void setFastForwardNumber(String string) {
		settings.setFastForwardNumber(string);
	}

	@Override
	public final String getKeyboardAutoLockInterval() {
		return settings.getKeyboardAutoLockInterval();
	}

	@Override
	public final void setSetAdditionalConfigToDefault(String string) {
		settings.setSetAdditionalConfigToDefault(string);
	}

	@Override
	public final String getIdentificationNumber() {
		return settings.getIdentificationNumber();
	}

	@Override
	public final void setCbServerHost(String string) {
		settings.setCbServerHost(string);
	}

	@Override
	public final int getDialMode() {
		return settings.getDialMode();
	}

	@Override
	public final void setCbServerPort(String string) {
		settings.setCbServerPort(string);
	}

	@Override
	public final String getFastForwardNumber() {
		return settings.getFastForwardNumber();
	}

	@Override
	public final void setCallingNumber(String string) {
		settings.setCallingNumber(string);
	}

	@Override
	public final String getSetAdditionalConfigToDefault() {
		return settings.getSetAdditionalConfigToDefault();
	}

	@Override
	public final void setEcnNumber(String string) {
		settings.setEcnNumber(string);
	}

	@Override
	public final int getAutoStart() {
		return settings.getAutoStart();
	}

	@Override
	public final void setLcrDownloadInterval(String string) {
		settings.setLcrDownloadInterval(string);
	}

	@Override
	public final int getCustomizedFeature() {
		return settings.getCustomizedFeature();
	}

	@Override
	public final void setLcrServerHost(String string) {
		settings.setLcrServerHost(string);
	}
}
