/*
 * Acts as the client-side Binder proxy for the config service, holding only the remote binder.
 * Each call obtains a request Parcel and a reply Parcel, writes the interface token, and sends a
 * synchronous transaction with its own code from 1 to 9. It then rethrows any exception the
 * service wrote into the reply and wraps the returned binder through the matching stub's
 * asInterface. As a result, callers get binder-backed interfaces rather than settings values. Both
 * parcels are recycled in a finally block on every path.
 */
package com.jalreto.config2;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalreto.callsettings.DeviceSettings;
import com.jalreto.callsettings.FMCNumbersOptionsStub;
import com.jalreto.callsettings.HandoverDataStub;
import com.jalreto.callsettings.IFMCNumbersOptions;
import com.jalreto.callsettings.IHandoverConfig;
import com.jalreto.callsettings.LicensingData2;
import com.jalreto.callsettings.LicensingDataStub;
import com.jalreto.callsettings.MiscData;
import com.jalreto.callsettings.MiscDataService;
import com.jalreto.callsettings.MiscDataStub;
import com.jalreto.callsettings.ModePreferencesStub;
import com.jalreto.callsettings.OtaRegistrationData;
import com.jalreto.callsettings.OtaRegistrationStub;
import com.jalreto.callsettings.ProxyRegistrationDataStub;
import com.jalreto.callsettings.UserProfileData;
import com.jalreto.callsettings.UserProfileDataStub;
import com.jalreto.mcclient.gui.ralvinix.RalvinixDataStub;
import com.jalreto.mcclient.gui.ralvinix.ISettingsService;

final class ConfigServiceProxy implements IUAConfig {

	/**
	 * The only state; set once by the constructor and returned unchanged by asBinder.
	 */
	private IBinder binder;

	ConfigServiceProxy(IBinder remote) {
		this.binder = remote;
	}

	private static String getInterfaceDescriptor() {
		// Written as the first item of every request; the receiving side checks it, so it must
		// match the service's descriptor exactly.
		return "com.jalreto.internal.config.IUAConfig";
	}

	@Override
	public final UserProfileData getUserInfo() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			// Code 1 identifies getUserInfo to the service; flags 0 makes this a two-way call that
			// blocks until the reply arrives.
			binder.transact(1, _data, _reply, 0);
			// Must be read before the binder because the reply begins with the exception header;
			// it throws here if the service reported an exception.
			_reply.readException();
			return UserProfileDataStub.asInterface(_reply.readStrongBinder());
		} finally {
			// Recycling in finally returns both parcels even when transact or readException
			// throws.
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return binder;
	}

	@Override
	public final IFMCNumbersOptions getUserProfile() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			// Code 2 maps to getUserProfile, and the reply binder is wrapped by
			// FMCNumbersOptionsStub.
			binder.transact(2, _data, _reply, 0);
			_reply.readException();
			return FMCNumbersOptionsStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final DeviceSettings getCallOptions() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			// Codes 3 through 9 follow the declaration order of the remaining methods, each paired
			// with its own stub; changing a code or pairing breaks agreement with the service.
			binder.transact(3, _data, _reply, 0);
			_reply.readException();
			return ProxyRegistrationDataStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public final MiscDataService getProxyReg() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			binder.transact(4, _data, _reply, 0);
			_reply.readException();
			return ModePreferencesStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final IHandoverConfig getFmcNumbers() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			binder.transact(5, _data, _reply, 0);
			_reply.readException();
			return HandoverDataStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final LicensingData2 getSupportedFeatures() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			binder.transact(6, _data, _reply, 0);
			_reply.readException();
			return LicensingDataStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final MiscData getModePreferences() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			binder.transact(7, _data, _reply, 0);
			_reply.readException();
			return MiscDataStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final OtaRegistrationData getWifiQuality() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			binder.transact(8, _data, _reply, 0);
			_reply.readException();
			return OtaRegistrationStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public final ISettingsService getRalvinixData() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(getInterfaceDescriptor());
			// Code 9 is the highest transaction code used, returning the settings service
			// interface through RalvinixDataStub.
			binder.transact(9, _data, _reply, 0);
			_reply.readException();
			return RalvinixDataStub.asInterface(_reply.readStrongBinder());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
