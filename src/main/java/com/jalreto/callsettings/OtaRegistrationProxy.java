package com.jalreto.callsettings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of OtaRegistrationData. Each call packs its arguments into a parcel, blocks on
 * transact and unpacks the reply. OtaRegistrationStub.asInterface uses it only when no local
 * object is registered for the descriptor.
 */
final class OtaRegistrationProxy implements OtaRegistrationData
{
    private IBinder remote;

    OtaRegistrationProxy(IBinder binder)
    {
        remote = binder;
    }

    private static String getInterfaceDescriptor()
    {
        // Must equal OtaRegistrationStub's DESCRIPTOR, because the stub checks this token on
        // every call.
        return "com.jalreto.internal.config.data.OtaRegistrationData";
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void setToken(String url) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(url);
            remote.transact(OtaRegistrationStub.TRANSACTION_setToken, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getToken() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(OtaRegistrationStub.TRANSACTION_getToken, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
