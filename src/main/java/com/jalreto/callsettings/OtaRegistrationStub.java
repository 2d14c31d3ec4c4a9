package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the OtaRegistrationData Binder interface. Subclasses supply the getters and
 * setters, and onTransact unpacks incoming parcels into calls on them.
 */
public abstract class OtaRegistrationStub extends Binder implements OtaRegistrationData
{
    /**
     * Must match the proxy's descriptor exactly, or enforceInterface rejects every incoming call.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.OtaRegistrationData";
    /**
     * Codes shared with OtaRegistrationProxy.
     */
    static final int TRANSACTION_setToken = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 1;

    public OtaRegistrationStub()
    {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
        // process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy for
     * the remote binder. A null binder yields null.
     */
    public static OtaRegistrationData asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
        if (iinterface != null && (iinterface instanceof OtaRegistrationData))
        {
            return (OtaRegistrationData) iinterface;
        }
        return new OtaRegistrationProxy( binder );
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
        case TRANSACTION_setToken:
        {
            data.enforceInterface( DESCRIPTOR );
            String url = data.readString();
            setToken(url);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getToken:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getToken();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        }
        // Unknown codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
