package com.jalreto.mcclient.gui.ralvinix;

import android.os.IInterface;
import android.os.RemoteException;

/**
 *
 * A service that provides access to the ralvinix settings of the Mobile
 * Client application
 */
public interface ISettingsService extends IInterface {

	int getServerAddress() throws RemoteException;

	void setServerAddress(String paramString) throws RemoteException;

	int getServerPort() throws RemoteException;

	void setServerPort(String paramString) throws RemoteException;

	String getRealm() throws RemoteException;

	void setRealm(String paramString) throws RemoteException;

	String getDomain() throws RemoteException;

	void setDomain(String paramString) throws RemoteException;

	String getUserName() throws RemoteException;

	void setUserName(String paramString) throws RemoteException;

	String getPassword() throws RemoteException;

	void setPassword(String paramString) throws RemoteException;

	String getDisplayName() throws RemoteException;

	String getAuthName() throws RemoteException;

	String getVoicemailNumber() throws RemoteException;

	int getRegistrationExpiry() throws RemoteException;

	int getTransportType() throws RemoteException;

	String getGsmNumber() throws RemoteException;

	String getPbxNumber() throws RemoteException;

	String getOutsideLinePrefix() throws RemoteException;

	String getInternationalPrefix() throws RemoteException;

	String getNationalPrefix() throws RemoteException;

	void setRegistrationExpiry(int paramInt1) throws RemoteException;
	void setDisplayName(String paramString) throws RemoteException;

	void setTransportType(int paramInt1) throws RemoteException;
	void setAuthName(String paramString) throws RemoteException;

	int getKeepAliveInterval() throws RemoteException;
	void setKeepAliveInterval(int paramInt1) throws RemoteException;
	void setVoicemailNumber(String paramString) throws RemoteException;

	String getCountryCode() throws RemoteException;
	void setCallMode(int paramInt1) throws RemoteException;
	void setGsmNumber(String paramString) throws RemoteException;

	String getAreaCode() throws RemoteException;

	void setRingTimeout(int paramInt1) throws RemoteException;
	void setPbxNumber(String paramString) throws RemoteException;

	String getProxyAddress() throws RemoteException;

	void setProxyPort(int paramInt1) throws RemoteException;
	void setOutsideLinePrefix(String paramString) throws RemoteException;

	String getStunServer() throws RemoteException;

	void setStunPort(int paramInt1) throws RemoteException;
	void setInternationalPrefix(String paramString) throws RemoteException;

	String getLicenseKey() throws RemoteException;

	void setDtmfMode(int paramInt1) throws RemoteException;
	void setNationalPrefix(String paramString) throws RemoteException;

	String getLicenseType() throws RemoteException;
	void setCountryCode(String paramString) throws RemoteException;

	String getConfigVersion() throws RemoteException;
	void setAreaCode(String paramString) throws RemoteException;

	String getWlanSsid() throws RemoteException;
	void setProxyAddress(String paramString) throws RemoteException;

	String getHandoverNumber() throws RemoteException;
	void setStunServer(String paramString) throws RemoteException;

	String getCallbackNumber() throws RemoteException;
	void setLicenseKey(String paramString) throws RemoteException;

	String getConferenceNumber() throws RemoteException;
	void setLicenseType(String paramString) throws RemoteException;

	String getPickupCode() throws RemoteException;
	void setConfigVersion(String paramString) throws RemoteException;

	String getParkCode() throws RemoteException;
	void setWlanSsid(String paramString) throws RemoteException;

	String getTransferCode() throws RemoteException;
	void setHandoverNumber(String paramString) throws RemoteException;

	String getCallForwardCode() throws RemoteException;
	void setCallbackNumber(String paramString) throws RemoteException;

	String getDoNotDisturbCode() throws RemoteException;
	void setConferenceNumber(String paramString) throws RemoteException;

	String getMailboxPassword() throws RemoteException;
	void setPickupCode(String paramString) throws RemoteException;

	String getCodecList() throws RemoteException;
	void setParkCode(String paramString) throws RemoteException;

	int getProxyPort() throws RemoteException;
	void setTransferCode(String paramString) throws RemoteException;

	String getDtmfMode() throws RemoteException;
	void setCallForwardCode(String paramString) throws RemoteException;

	String getEmergencyNumbers() throws RemoteException;
	void setDoNotDisturbCode(String paramString) throws RemoteException;

	int getStunPort() throws RemoteException;
	void setMailboxPassword(String paramString) throws RemoteException;

	int getRingTimeout() throws RemoteException;
	void setCodecList(String paramString) throws RemoteException;

}
