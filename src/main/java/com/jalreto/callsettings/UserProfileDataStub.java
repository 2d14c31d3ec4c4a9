package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the UserProfileData Binder interface. Subclasses supply the getters and
 * setters, and onTransact unpacks incoming parcels into calls on them.
 */
public abstract class UserProfileDataStub extends Binder implements UserProfileData
{
    /**
     * Must match the proxy's descriptor exactly, or enforceInterface rejects every incoming call.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.UserProfileData";
    /**
     * Codes shared with UserProfileDataProxy.
     */
    static final int TRANSACTION_setAge = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_setName = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setGender = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setEmail = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getUserId = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_setUserId = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getUsername = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getAge = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getGender = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getAddress = IBinder.FIRST_CALL_TRANSACTION + 9;

    public UserProfileDataStub()
    {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
        // process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy for
     * the remote binder. A null binder yields null.
     */
    public static UserProfileData asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
        if (iinterface != null && (iinterface instanceof UserProfileData))
        {
            return (UserProfileData) iinterface;
        }
        return new UserProfileDataProxy( binder );
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        // Get cases write a status, then the value. Set cases read the arguments and write only
        // the status.
        switch (code)
        {
        case INTERFACE_TRANSACTION:
            reply.writeString( DESCRIPTOR );
            return true;
        case TRANSACTION_setAge:
        {
            data.enforceInterface( DESCRIPTOR );
            int age = data.readInt();
            setAge(age);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setName:
        {
            data.enforceInterface( DESCRIPTOR );
            String name = data.readString();
            setName(name);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setGender:
        {
            data.enforceInterface( DESCRIPTOR );
            int gender = data.readInt();
            setGender(gender);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setEmail:
        {
            data.enforceInterface( DESCRIPTOR );
            String email = data.readString();
            setEmail(email);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getUserId:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getUserId();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_setUserId:
        {
            data.enforceInterface( DESCRIPTOR );
            String userId = data.readString();
            setUserId(userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getUsername:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getUsername();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getAge:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getAge();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getGender:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getGender();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getAddress:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getAddress();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        }
        // Unknown codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
