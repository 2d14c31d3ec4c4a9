/*
 * Forwards each of the sixteen MiscData calls to a remote binder as one two-way transaction.
 * Setters send the interface token and then a single string or int, and wait only for the status.
 * Getters send just the token and read the status and then one string or int. The transaction
 * codes come from MiscDataStub, so each method must use the code of its own name there; the order
 * of the methods below does not matter. Nothing is cached, so every getter asks the remote side
 * again.
 */
package com.jalreto.callsettings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of MiscData. Each call packs its arguments into a parcel, blocks on transact and
 * unpacks the reply. MiscDataStub.asInterface uses it only when no local object is registered for
 * the descriptor.
 */
final class MiscDataProxy implements MiscData
{
    /**
     * The only state; concurrent calls from several threads share it but each uses its own
     * parcels.
     */
    private IBinder remote;

    /**
     * Stores the binder without a null check; with null, the first call would fail with a
     * NullPointerException at transact.
     */
    MiscDataProxy(IBinder binder)
    {
        remote = binder;
    }

    private static String getInterfaceDescriptor()
    {
        // Must equal MiscDataStub's DESCRIPTOR, because the stub checks this token on
        // every call.
        return "com.jalreto.internal.config.data.MiscData";
    }

    /**
     * Returns the remote binder, not this proxy, which is what Binder needs to pass the interface
     * on.
     */
    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void setFirmwareVersion(String v) throws RemoteException
    {
        // obtain draws from the Parcel pool; the finally block returns both parcels even when the
        // call throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            // A null string is allowed and arrives as null through readString on the other side.
            data.writeString(v);
            // Flags 0 means the thread blocks until the remote onTransact has run and filled
            // reply.
            remote.transact(MiscDataStub.TRANSACTION_setFirmwareVersion, data, reply, 0);
            // Rethrows an exception reported by the remote side; on success it only consumes the
            // status.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setDeviceId(String v) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(v);
            remote.transact(MiscDataStub.TRANSACTION_setDeviceId, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setCarrierName(String v) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(v);
            remote.transact(MiscDataStub.TRANSACTION_setCarrierName, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setRegion(String v) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(v);
            remote.transact(MiscDataStub.TRANSACTION_setRegion, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setModel(String v) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(v);
            remote.transact(MiscDataStub.TRANSACTION_setModel, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setBatteryLevel(int v) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            // The int is sent as is with no range check here, so a battery level of -1 or 500
            // reaches the stub unchanged.
            data.writeInt(v);
            remote.transact(MiscDataStub.TRANSACTION_setBatteryLevel, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setPriority(int v) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            // Same int encoding as setBatteryLevel; the stub reads it with readInt right after the
            // token.
            data.writeInt(v);
            remote.transact(MiscDataStub.TRANSACTION_setPriority, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setRetryCount(int v) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeInt(v);
            // A count of 0 or a negative count is sent like any other value; any limit is up to
            // the implementation.
            remote.transact(MiscDataStub.TRANSACTION_setRetryCount, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getFirmwareVersion() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getFirmwareVersion, data, reply, 0);
            // The status must be read before the value because the stub writes writeNoException
            // first.
            reply.readException();
            // May return null when the remote getter returned null.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getDeviceId() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getDeviceId, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getCarrierName() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getCarrierName, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getRegion() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getRegion, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getModel() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getModel, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getBatteryLevel() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getBatteryLevel, data, reply, 0);
            reply.readException();
            // Returns exactly the int the stub wrote; a remote failure is thrown by readException
            // rather than replaced by a default value.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getPriority() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getPriority, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getRetryCount() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(MiscDataStub.TRANSACTION_getRetryCount, data, reply, 0);
            reply.readException();
            // Two calls can return different counts if a setter ran in between, since every call
            // asks the remote side afresh.
            return reply.readInt();
        } finally {
            // The value has already been read before finally runs, because the return expression
            // is evaluated first, so recycling reply here is safe.
            reply.recycle();
            data.recycle();
        }
    }
}
