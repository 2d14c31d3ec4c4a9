/*
 * Forwards each UserProfileData call across a Binder to the process holding the real object. Each
 * call writes the interface token and its arguments into a fresh data parcel, sends it with the
 * matching code from UserProfileDataStub, then reads the status and any result from the reply. The
 * only state is the remote binder, set once in the constructor, so calls need no order and none
 * depends on another. The codes and the order of arguments must line up with the stub's onTransact
 * cases, or the other side reads the wrong values.
 */
package com.jalreto.callsettings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of UserProfileData. Each call packs its arguments into a parcel, blocks on transact
 * and unpacks the reply. UserProfileDataStub.asInterface uses it only when no local object is
 * registered for the descriptor.
 */
final class UserProfileDataProxy implements UserProfileData
{
    /**
     * The binder passed to the constructor; asBinder returns it, so callers get the remote object
     * rather than this wrapper.
     */
    private IBinder remote;

    UserProfileDataProxy(IBinder binder)
    {
        remote = binder;
    }

    private static String getInterfaceDescriptor()
    {
        // Must equal UserProfileDataStub's DESCRIPTOR, because the stub checks this token on
        // every call.
        return "com.jalreto.internal.config.data.UserProfileData";
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void setAge(int age) throws RemoteException
    {
        // Both parcels come from the pool and go back to it in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token goes first because the stub's enforceInterface reads it before any
            // argument.
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeInt(age);
            // Flags of 0 make this a two-way call: transact returns only after the stub has run
            // setAge and written its reply.
            remote.transact(UserProfileDataStub.TRANSACTION_setAge, data, reply, 0);
            // If the stub wrote an exception instead of writeNoException, readException throws it
            // again on this side. Otherwise it just consumes the status.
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
            // Parcel strings may be null, and the stub's readString returns null again, so a null
            // name reaches setName unchanged.
            data.writeString(name);
            remote.transact(UserProfileDataStub.TRANSACTION_setName, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setGender(int gender) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeInt(gender);
            remote.transact(UserProfileDataStub.TRANSACTION_setGender, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setEmail(String email) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(email);
            remote.transact(UserProfileDataStub.TRANSACTION_setEmail, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getUserId() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(UserProfileDataStub.TRANSACTION_getUserId, data, reply, 0);
            reply.readException();
            // The string is read after readException because the stub writes the status before the
            // value. Returning from inside try still lets the finally block recycle the parcels
            // after the read.
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void setUserId(String userId) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            data.writeString(userId);
            remote.transact(UserProfileDataStub.TRANSACTION_setUserId, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getUsername() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(UserProfileDataStub.TRANSACTION_getUsername, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getAge() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(UserProfileDataStub.TRANSACTION_getAge, data, reply, 0);
            reply.readException();
            // If the stub threw, readException has already thrown and this line is never reached.
            // Otherwise it reads the int that followed the status.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final int getGender() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(UserProfileDataStub.TRANSACTION_getGender, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final String getAddress() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(UserProfileDataStub.TRANSACTION_getAddress, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
