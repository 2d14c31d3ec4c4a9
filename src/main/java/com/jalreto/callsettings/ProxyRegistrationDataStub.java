package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the DeviceSettings Binder interface. Subclasses supply the getters and
 * setters, and onTransact unpacks incoming parcels into calls on them.
 */
public abstract class ProxyRegistrationDataStub extends Binder implements DeviceSettings
{
    /**
     * Must match the proxy's descriptor exactly, or enforceInterface rejects every incoming call.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.DeviceSettings";
    /**
     * Codes shared with ProxyRegistrationDataProxy.
     */
    static final int TRANSACTION_setLevel = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_setKey = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_putInt = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setName = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_setActive = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getLabel = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getCount = IBinder.FIRST_CALL_TRANSACTION + 9;

    public ProxyRegistrationDataStub()
    {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
        // process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy for
     * the remote binder. A null binder yields null.
     */
    public static DeviceSettings asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
        if (iinterface != null && (iinterface instanceof DeviceSettings))
        {
            return (DeviceSettings) iinterface;
        }
        return new ProxyRegistrationDataProxy( binder );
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
        case TRANSACTION_setLevel:
        {
            data.enforceInterface( DESCRIPTOR );
            int duration = data.readInt();
            setLevel(duration);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setKey:
        {
            data.enforceInterface( DESCRIPTOR );
            String realm = data.readString();
            setKey(realm);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_putInt:
        {
            data.enforceInterface( DESCRIPTOR );
            String key = data.readString();
            int port = data.readInt();
            putInt(key, port);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setEnabled:
        {
            data.enforceInterface( DESCRIPTOR );
            boolean shouldbeEnabled = data.readInt() != 0;
            setEnabled(shouldbeEnabled);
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
        case TRANSACTION_setActive:
        {
            data.enforceInterface( DESCRIPTOR );
            boolean onReg = data.readInt() != 0;
            setActive(onReg);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getLabel:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getLabel();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_isEnabled:
        {
            data.enforceInterface( DESCRIPTOR );
            boolean result = isEnabled();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        case TRANSACTION_isActive:
        {
            data.enforceInterface( DESCRIPTOR );
            boolean result = isActive();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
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
        }
        // Unknown codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
