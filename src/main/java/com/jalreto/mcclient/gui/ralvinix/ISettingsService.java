/*
 * Declares a remote settings interface in which each setting has a getter and a setter, and every
 * call may throw RemoteException because the interface extends IInterface and is served across a
 * Binder boundary. Most values travel as Strings and a few as ints. The interface defines no
 * validation, defaults or persistence; those belong to whatever implements it.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.os.IInterface;
import android.os.RemoteException;

/**
 *
 * A service that provides access to the ralvinix settings of the Mobile
 * Client application
 */
public interface ISettingsService extends IInterface {

	/**
	 * Int-typed settings such as this one carry no declared range here, so callers and the
	 * implementation must agree on what each value means.
	 */
	int getAutoLogin() throws RemoteException;

	void setAutoLogin(int value) throws RemoteException;

	String getUserCallNumber() throws RemoteException;

	void setUserCallNumber(String value) throws RemoteException;

	String getPin() throws RemoteException;

	void setPin(String value) throws RemoteException;

	String getPbxDialingNumber() throws RemoteException;

	void setPbxDialingNumber(String value) throws RemoteException;

	String getVoiceMailNumber() throws RemoteException;

	void setVoiceMailNumber(String value) throws RemoteException;

	String getTakeNumber() throws RemoteException;

	void setTakeNumber(String value) throws RemoteException;

	String getMwiClip() throws RemoteException;

	void setMwiClip(String value) throws RemoteException;

	String getMtcNumber() throws RemoteException;

	void setMtcNumber(String value) throws RemoteException;

	String getPbxExchangeBusinessCode() throws RemoteException;

	void setPbxExchangeBusinessCode(String value) throws RemoteException;

	String getPbxInternationalAccessCode() throws RemoteException;

	void setPbxInternationalAccessCode(String value) throws RemoteException;

	String getExtendedDtmf() throws RemoteException;

	void setExtendedDtmf(String value) throws RemoteException;

	/**
	 * The delay is a String, not a number, so callers must parse it themselves and handle empty or
	 * non-numeric values.
	 */
	String getDtmfDelay() throws RemoteException;

	void setDtmfDelay(String value) throws RemoteException;

	String getPbxVersion() throws RemoteException;

	void setPbxVersion(String value) throws RemoteException;

	String getAlarmNumber() throws RemoteException;

	void setAlarmNumber(String value) throws RemoteException;

	String getHideSettings() throws RemoteException;

	void setHideSettings(String value) throws RemoteException;

	String getHideFeatures() throws RemoteException;

	void setHideFeatures(String value) throws RemoteException;

	/**
	 * Lengths and intervals are Strings as well; a blank or malformed value is not rejected by
	 * this interface and must be checked when parsed.
	 */
	String getMinimumExternalNumberLength() throws RemoteException;

	void setMinimumExternalNumberLength(String value) throws RemoteException;

	String getKeyboardAutoLockInterval() throws RemoteException;

	void setKeyboardAutoLockInterval(String value) throws RemoteException;

	String getIdentificationNumber() throws RemoteException;

	void setIdentificationNumber(String value) throws RemoteException;

	int getDialMode() throws RemoteException;

	void setDialMode(int value) throws RemoteException;

	String getFastForwardNumber() throws RemoteException;

	void setFastForwardNumber(String value) throws RemoteException;

	/**
	 * The getter name already starts with Set, so the setter reads
	 * setSetAdditionalConfigToDefault; keep both names in step with the implementation when
	 * renaming.
	 */
	String getSetAdditionalConfigToDefault() throws RemoteException;

	void setSetAdditionalConfigToDefault(String value) throws RemoteException;

	int getAutoStart() throws RemoteException;

	void setAutoStart(int value) throws RemoteException;

	int getCustomizedFeature() throws RemoteException;

	void setCustomizedFeature(int value) throws RemoteException;

	int getLcr() throws RemoteException;

	void setLcr(int value) throws RemoteException;

	String getLcrDownloadSuccess() throws RemoteException;

	void setLcrDownloadSuccess(String value) throws RemoteException;

	String getFeatureFileDownloadSuccess() throws RemoteException;

	void setFeatureFileDownloadSuccess(String value) throws RemoteException;

	int getOperatorSuppDialing() throws RemoteException;

	void setOperatorSuppDialing(int value) throws RemoteException;

	String getCbServerHost() throws RemoteException;

	void setCbServerHost(String value) throws RemoteException;

	/**
	 * Port numbers are exchanged as Strings, so converting to an int port and checking its range
	 * fall to the caller.
	 */
	String getCbServerPort() throws RemoteException;

	void setCbServerPort(String value) throws RemoteException;

	String getLcrServerHost() throws RemoteException;

	void setLcrServerHost(String value) throws RemoteException;

	String getLcrServerPort() throws RemoteException;

	void setLcrServerPort(String value) throws RemoteException;

	String getCallingNumber() throws RemoteException;

	void setCallingNumber(String value) throws RemoteException;

	String getEcnNumber() throws RemoteException;

	void setEcnNumber(String value) throws RemoteException;

	String getLcrDownloadInterval() throws RemoteException;

	void setLcrDownloadInterval(String value) throws RemoteException;

	int getTravelSim() throws RemoteException;

	void setTravelSim(int value) throws RemoteException;

	int getDownload() throws RemoteException;

	void setDownload(int value) throws RemoteException;

	/**
	 * Setters return nothing, so a caller learns that a remote write failed only through
	 * RemoteException.
	 */
	String getConfigurationUrl() throws RemoteException;

	void setConfigurationUrl(String value) throws RemoteException;

	String getInternalExtensionLength() throws RemoteException;

	void setInternalExtensionLength(String value) throws RemoteException;

	/**
	 * The termination character is held in a String, so it may contain more or fewer than one
	 * character; callers should not assume length one.
	 */
	String getTerminationCharacter() throws RemoteException;

	void setTerminationCharacter(String value) throws RemoteException;

}
