/*
 * Reads the four licence values from a LicensingData2 binder, one two-way transaction per value,
 * sending only the interface token and no arguments. Each reply holds a status for readException,
 * followed by one value whose type matches what LicensingDataStub writes: strings for the key and
 * port, an int for the licensing flag and a long for the expiry.
 */
package com.jalreto.callsettings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of LicensingData2. Each call packs its arguments into a parcel, blocks on transact
 * and unpacks the reply. LicensingDataStub.asInterface uses it only when no local object is
 * registered for the descriptor.
 */
final class LicensingDataProxy implements LicensingData2
{
    /**
     * Set once in the constructor; LicensingDataStub.asInterface never passes null here.
     */
    private IBinder remote;

    LicensingDataProxy(IBinder binder)
    {
        remote = binder;
    }

    private static String getInterfaceDescriptor()
    {
        // Must equal LicensingDataStub's DESCRIPTOR, because the stub checks this token on
        // every call.
        return "com.jalreto.internal.config.data.LicensingData2";
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final String getLicenseKey() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(LicensingDataStub.TRANSACTION_getLicenseKey, data, reply, 0);
            reply.readException();
            // May return null if the remote getter returned null.
            return reply.readString();
        } finally {
            // Runs even when transact or readException throws, so the pooled parcels are always
            // returned.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getServerBasedLicensing() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(LicensingDataStub.TRANSACTION_getServerBasedLicensing, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getHttpsPort() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(LicensingDataStub.TRANSACTION_getHttpsPort, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final long getExpire() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(LicensingDataStub.TRANSACTION_getExpire, data, reply, 0);
            reply.readException();
            // Must be readLong to match the stub's writeLong; a narrower read would take only four
            // of the eight bytes.
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
