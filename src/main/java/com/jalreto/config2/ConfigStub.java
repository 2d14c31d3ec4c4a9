/*
 * Serves IUAConfig calls that arrive over Binder. asInterface gives a caller either the
 * same-process object or a ConfigServiceProxy that wraps a remote binder. On the service side,
 * onTransact maps each transaction code to one abstract getter and writes that getter's result
 * back as a binder reference. Subclasses supply the nine getters.
 */
package com.jalreto.config2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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

/**
 * Binder stub of the {@link IUAConfig} interface.
 */
public abstract class ConfigStub extends Binder implements IUAConfig {
    
    /**
     * Codes count up from FIRST_CALL_TRANSACTION, one per getter, with getRalvinixData at +8;
     * onTransact switches on these values, so changing one changes which getter a given incoming
     * code reaches.
     */
    static final int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getUserProfile = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getCallOptions = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getProxyReg = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getFmcNumbers = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getSupportedFeatures = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getModePreferences = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getWifiQuality = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getRalvinixData = IBinder.FIRST_CALL_TRANSACTION + 8;
    
    
    /**
     * Token that enforceInterface checks on every getter call and that INTERFACE_TRANSACTION
     * returns; a parcel carrying a different token is rejected before any getter runs.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.IUAConfig";
    
	/**
	 * A no argument constructor.
	 */
    public ConfigStub(){
    	// Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
    	// object when caller and stub share a process.
    	this.attachInterface(this, DESCRIPTOR);
    }

	/**
	 * Cast the remote object to this interface. If the object
	 * is not of this interface type then a
	 * {@link ConfigServiceProxy} instance is returned;
	 * otherwise, the original object is returned.
	 * 
	 * @param obj the remote object.
	 * 
	 * @return null if obj is null; if the remote object is not an instance
	 *         of this interface a configuration service proxy object is
	 *         returned representing the configuration service.
	 */
	public static IUAConfig asInterface(IBinder obj)
	{
		// A null binder yields null rather than a proxy around nothing.
		if (obj == null) {
			return null;
		}
		// A non-null result means the stub lives in this process, so calls can go straight to it
		// without parceling.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// The instanceof check keeps a local object of some other type, registered under the same
		// descriptor, from being cast; such an object falls through to a proxy instead.
		if (iin != null && iin instanceof IUAConfig) {
			return (IUAConfig)iin;
		}
		return new ConfigServiceProxy(obj);
	}
	
	/**
	 * Convert to a binder object.
	 * 
	 * @return returns 'this' since the binder is the local
	 *         instance.
	 * @see android.os.IInterface#asBinder()
	 */
	@Override
	public IBinder asBinder()
	{
		// The stub is itself the Binder, so it hands out no wrapper.
		return this;
	}
	
	/**
	 * @see android.os.Binder#onTransact(int, Parcel, Parcel, int)
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException{
        switch (code)
        {
        // Answers with the descriptor alone, without calling enforceInterface or any getter.
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        case TRANSACTION_getUserInfo:
        {
            // Must run before the getter: it reads the caller's interface token from the parcel
            // and rejects a mismatch.
            data.enforceInterface(DESCRIPTOR);
            UserProfileData _result = this.getUserInfo();
            reply.writeNoException();
            // The result goes back as its binder, so the caller gets a reference to the live
            // object rather than a copy; a null result is written as a null binder.
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getUserProfile:
        {
            data.enforceInterface(DESCRIPTOR);
            IFMCNumbersOptions _result = this.getUserProfile();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getCallOptions:
        {
            data.enforceInterface(DESCRIPTOR);
            DeviceSettings _result = this.getCallOptions();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getProxyReg:
        {
            data.enforceInterface(DESCRIPTOR);
            MiscDataService _result = this.getProxyReg();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getFmcNumbers:
        {
            data.enforceInterface(DESCRIPTOR);
            IHandoverConfig _result = this.getFmcNumbers();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getSupportedFeatures:
        {
            data.enforceInterface(DESCRIPTOR);
            LicensingData2 _result = this.getSupportedFeatures();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getModePreferences:
        {
            data.enforceInterface(DESCRIPTOR);
            MiscData _result = this.getModePreferences();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getWifiQuality:
        {
            data.enforceInterface(DESCRIPTOR);
            OtaRegistrationData _result = this.getWifiQuality();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        case TRANSACTION_getRalvinixData:
        {
            data.enforceInterface(DESCRIPTOR);
            ISettingsService _result = this.getRalvinixData();
            reply.writeNoException();
            reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
            return true;
        }
        
        }
        // Codes that no case matches go to Binder's default handling, which returns false for
        // codes it doesn't know.
        return super.onTransact(code, data, reply, flags);

    }
}
