/*
 * Turns each IHandoverConfig call into one two-way Binder transaction on the wrapped binder. Every
 * call writes the interface token first and then at most one argument, so the stub's
 * enforceInterface and reads line up. The reply carries a status, which readException takes;
 * getters then read one value after it. Doubles travel as doubles and the two string settings as
 * strings, while the two flags come back as ints where any non-zero value means true. Both parcels
 * are taken per call and handed back in finally, so the proxy holds no state besides the binder.
 */
package com.jalreto.callsettings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IHandoverConfig. Each call packs its arguments into a parcel, blocks on transact
 * and unpacks the reply. HandoverDataStub.asInterface uses it only when no local object is
 * registered for the descriptor.
 */
final class HandoverDataProxy implements IHandoverConfig
{
    /**
     * The binder handed in at construction and never reassigned; if its process has died, transact
     * throws a RemoteException instead of returning.
     */
    private IBinder remote;

    /**
     * Stores the binder as given; HandoverDataStub.asInterface filters out a null binder before it
     * calls this constructor.
     */
    HandoverDataProxy(IBinder binder)
    {
        remote = binder;
    }

    private static String getInterfaceDescriptor()
    {
        // Must equal HandoverDataStub's DESCRIPTOR, because the stub checks this token on
        // every call.
        return "com.jalreto.internal.config.data.IHandoverConfig";
    }

    /**
     * Returns the wrapped remote binder rather than this object, so passing the proxy across
     * Binder again sends the same underlying binder.
     */
    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void setEnoughQuality(double value) throws RemoteException
    {
        // Parcels come from a shared pool and must each be recycled once and not used afterwards;
        // the finally block does this even when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must precede the argument, because the stub calls enforceInterface before
            // readDouble; writing the double first would fail the token check.
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeDouble(value);
            // Flags 0 makes this a two-way call: the thread blocks until the stub's onTransact has
            // returned and filled reply.
            remote.transact(HandoverDataStub.TRANSACTION_setEnoughQuality, data, reply, 0);
            // Consumes the status written by writeNoException; if the remote side reported an
            // exception instead, it is rethrown here in the calling thread.
            reply.readException();
        } finally {
            // The recycling order does not matter; both parcels go back to the pool whether the
            // call succeeded or threw.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setAutoHandover(String value) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            // writeString also takes null, which the stub's readString returns as null, so a null
            // value reaches setAutoHandover unchanged.
            data.writeString(value);
            // The setting goes out as text even though isAutoHandover answers with a boolean; how
            // the text relates to that flag is up to the stub's implementation.
            remote.transact(HandoverDataStub.TRANSACTION_setAutoHandover, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setInsufficientQuality(double value) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeDouble(value);
            remote.transact(HandoverDataStub.TRANSACTION_setInsufficientQuality, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setServerRecommendHandover(String value) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            // Same pattern as setAutoHandover: text goes out, and isServerRecommendHandover later
            // reads back an int-encoded boolean.
            data.writeString(value);
            remote.transact(HandoverDataStub.TRANSACTION_setServerRecommendHandover, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final double getEnoughQuality() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(HandoverDataStub.TRANSACTION_getEnoughQuality, data, reply, 0);
            reply.readException();
            // The status is read before the double because the stub writes writeNoException first
            // and the value second; reversing the reads would misread the reply.
            return reply.readDouble();
        } finally {
            // The return value has already been read from reply before finally runs, so recycling
            // here cannot affect it.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setJitter(double value) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeDouble(value);
            remote.transact(HandoverDataStub.TRANSACTION_setJitter, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final double getInsufficientQuality() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(HandoverDataStub.TRANSACTION_getInsufficientQuality, data, reply, 0);
            reply.readException();
            return reply.readDouble();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setPacketLoss(double value) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeDouble(value);
            remote.transact(HandoverDataStub.TRANSACTION_setPacketLoss, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final double getJitter() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(HandoverDataStub.TRANSACTION_getJitter, data, reply, 0);
            reply.readException();
            return reply.readDouble();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setAlpha(double value) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeDouble(value);
            remote.transact(HandoverDataStub.TRANSACTION_setAlpha, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final double getPacketLoss() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(HandoverDataStub.TRANSACTION_getPacketLoss, data, reply, 0);
            reply.readException();
            return reply.readDouble();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isAutoHandover() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(HandoverDataStub.TRANSACTION_isAutoHandover, data, reply, 0);
            reply.readException();
            // The stub writes 1 for true and 0 for false, and any non-zero int is taken as true
            // here.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean isServerRecommendHandover() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(HandoverDataStub.TRANSACTION_isServerRecommendHandover, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final double getAlpha() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(HandoverDataStub.TRANSACTION_getAlpha, data, reply, 0);
            reply.readException();
            // The double is passed through as received, with no range check; NaN or a negative
            // value reaches the caller unchanged.
            return reply.readDouble();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
