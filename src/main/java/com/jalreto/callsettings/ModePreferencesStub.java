package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the MiscDataService Binder interface. Subclasses supply the getters and
 * setters, and onTransact unpacks incoming parcels into calls on them.
 */
public abstract class ModePreferencesStub extends Binder implements MiscDataService
{
    /**
     * Must match the proxy's descriptor exactly, or enforceInterface rejects every incoming call.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.MiscDataService";
    /**
     * Codes shared with ModePreferencesProxy.
     */
    static final int TRANSACTION_setSlot = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_setLevel = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setMode = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setFlag = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setPriority = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getCount = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getIndex = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getLimit = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 9;

    public ModePreferencesStub()
    {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
        // process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy for
     * the remote binder. A null binder yields null.
     */
    public static MiscDataService asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
        if (iinterface != null && (iinterface instanceof MiscDataService))
        {
            return (MiscDataService) iinterface;
        }
        return new ModePreferencesProxy( binder );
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
        case TRANSACTION_setSlot:
        {
            data.enforceInterface( DESCRIPTOR );
            int order = data.readInt();
            setSlot(order);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setLevel:
        {
            data.enforceInterface( DESCRIPTOR );
            int mode = data.readInt();
            setLevel(mode);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setMode:
        {
            data.enforceInterface( DESCRIPTOR );
            int isOperatorSupported = data.readInt();
            setMode(isOperatorSupported);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setFlag:
        {
            data.enforceInterface( DESCRIPTOR );
            int flag = data.readInt();
            setFlag(flag);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setPriority:
        {
            data.enforceInterface( DESCRIPTOR );
            int flag = data.readInt();
            setPriority(flag);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getCount:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getCount();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getIndex:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getIndex();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getStatus:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getStatus();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getLimit:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getLimit();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getVersion:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getVersion();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        }
        // Unknown codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
