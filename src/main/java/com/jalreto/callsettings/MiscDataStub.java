package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the MiscData Binder interface. Subclasses supply the getters and setters, and
 * onTransact unpacks incoming parcels into calls on them.
 */
public abstract class MiscDataStub extends Binder implements MiscData
{
    /**
     * Must match the proxy's descriptor exactly, or enforceInterface rejects every incoming call.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.MiscData";
    /**
     * Codes shared with MiscDataProxy.
     */
    static final int TRANSACTION_setFirmwareVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_setDeviceId = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setCarrierName = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setRegion = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setModel = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_setBatteryLevel = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_setPriority = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_setRetryCount = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getFirmwareVersion = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getCarrierName = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getRegion = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getModel = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_getBatteryLevel = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_getPriority = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_getRetryCount = IBinder.FIRST_CALL_TRANSACTION + 15;

    public MiscDataStub()
    {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
        // process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy for
     * the remote binder. A null binder yields null.
     */
    public static MiscData asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
        if (iinterface != null && (iinterface instanceof MiscData))
        {
            return (MiscData) iinterface;
        }
        return new MiscDataProxy( binder );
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
        case TRANSACTION_setFirmwareVersion:
        {
            data.enforceInterface( DESCRIPTOR );
            String v = data.readString();
            setFirmwareVersion(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setDeviceId:
        {
            data.enforceInterface( DESCRIPTOR );
            String v = data.readString();
            setDeviceId(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setCarrierName:
        {
            data.enforceInterface( DESCRIPTOR );
            String v = data.readString();
            setCarrierName(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setRegion:
        {
            data.enforceInterface( DESCRIPTOR );
            String v = data.readString();
            setRegion(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setModel:
        {
            data.enforceInterface( DESCRIPTOR );
            String v = data.readString();
            setModel(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setBatteryLevel:
        {
            data.enforceInterface( DESCRIPTOR );
            int v = data.readInt();
            setBatteryLevel(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setPriority:
        {
            data.enforceInterface( DESCRIPTOR );
            int v = data.readInt();
            setPriority(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setRetryCount:
        {
            data.enforceInterface( DESCRIPTOR );
            int v = data.readInt();
            setRetryCount(v);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getFirmwareVersion:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getFirmwareVersion();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getDeviceId:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getDeviceId();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getCarrierName:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getCarrierName();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getRegion:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getRegion();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getModel:
        {
            data.enforceInterface( DESCRIPTOR );
            String result = getModel();
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_getBatteryLevel:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getBatteryLevel();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getPriority:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getPriority();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getRetryCount:
        {
            data.enforceInterface( DESCRIPTOR );
            int result = getRetryCount();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        }
        // Unknown codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
