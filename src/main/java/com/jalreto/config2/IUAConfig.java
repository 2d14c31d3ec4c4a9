/*
 * Declares the nine getters a caller can use on the config service, each returning one settings
 * object. Each may throw RemoteException because a call can cross processes through ConfigStub and
 * its proxy.
 */
package com.jalreto.config2;

import android.os.IInterface;
import android.os.RemoteException;

import com.jalreto.callsettings.DeviceSettings;
import com.jalreto.callsettings.IFMCNumbersOptions;
import com.jalreto.callsettings.IHandoverConfig;
import com.jalreto.callsettings.LicensingData2;
import com.jalreto.callsettings.MiscData;
import com.jalreto.callsettings.MiscDataService;
import com.jalreto.callsettings.OtaRegistrationData;
import com.jalreto.callsettings.UserProfileData;
import com.jalreto.mcclient.gui.ralvinix.ISettingsService;

public interface IUAConfig extends IInterface {
	/**
	 * Each getter has its own transaction code in ConfigStub, and onTransact dispatches that code
	 * to it.
	 */
	public UserProfileData getUserInfo()
			throws RemoteException;
	public IFMCNumbersOptions getUserProfile()
			throws RemoteException;
	public DeviceSettings getCallOptions()
			throws RemoteException;
	public MiscDataService getProxyReg()
			throws RemoteException;
	public IHandoverConfig getFmcNumbers()
			throws RemoteException;
	public LicensingData2 getSupportedFeatures()
    		throws RemoteException;
	public MiscData getModePreferences()
			throws RemoteException;
	public OtaRegistrationData getWifiQuality()
			throws RemoteException;
	public ISettingsService getRalvinixData()
			throws RemoteException;
	
}
