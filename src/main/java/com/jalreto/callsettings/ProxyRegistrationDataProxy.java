package com.jalreto.callsettings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of DeviceSettings. Each call packs its arguments into a parcel, blocks on transact
 * and unpacks the reply. ProxyRegistrationDataStub.asInterface uses it only when no local object
 * is registered for the descriptor.
 */
final class ProxyRegistrationDataProxy implements DeviceSettings
{
    private IBinder remote;

    ProxyRegistrationDataProxy(IBinder binder)
    {
        remote = binder;
    }

    private static String getInterfaceDescriptor()
    {
        // Must equal ProxyRegistrationDataStub's DESCRIPTOR, because the stub checks this token on
        // every call.
        return "com.jalreto.internal.config.data.DeviceSettings";
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void setLevel(int duration) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeInt(duration);
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_setLevel, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setKey(String realm) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(realm);
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_setKey, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void putInt(String key, int port) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(key);
            data.writeInt(port);
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_putInt, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setEnabled(boolean shouldbeEnabled) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeInt(shouldbeEnabled ? 1 : 0);
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_setEnabled, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setName(String name) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(name);
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_setName, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setActive(boolean onReg) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeInt(onReg ? 1 : 0);
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_setActive, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getLabel() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_getLabel, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isEnabled() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_isEnabled, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isActive() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_isActive, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getCount() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(ProxyRegistrationDataStub.TRANSACTION_getCount, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
