package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the LicensingData2 Binder interface. Subclasses supply the getters and
 * setters, and onTransact unpacks incoming parcels into calls on them.
 */
public abstract class LicensingDataStub extends Binder implements LicensingData2
{
    /**
     * Must match the proxy's descriptor exactly, or enforceInterface rejects every incoming call.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.LicensingData2";
    /**
     * Codes shared with LicensingDataProxy.
     */
    static final int TRANSACTION_getLicenseKey = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getServerBasedLicensing = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getHttpsPort = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getExpire = IBinder.FIRST_CALL_TRANSACTION + 3;

    public LicensingDataStub()
    {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
        // process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy for
     * the remote binder. A null binder yields null.
     */
    public static LicensingData2 asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
        if (iinterface != null && (iinterface instanceof LicensingData2))
        {
            return (LicensingData2) iinterface;
        }
        return new LicensingDataProxy( binder );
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
        case TRANSACTION_getLicenseKey:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getLicenseKey();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getServerBasedLicensing:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getServerBasedLicensing();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getHttpsPort:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getHttpsPort();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getExpire:
        {
            data.enforceInterface( DESCRIPTOR );
            long result = getExpire();
            reply.writeNoException();
            reply.writeLong(result);
            return true;
        }
        }
        // Unknown codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
