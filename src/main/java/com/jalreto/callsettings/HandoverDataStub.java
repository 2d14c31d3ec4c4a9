/*
 * Incoming transactions arrive in onTransact on a Binder thread of the receiving process, and each
 * code is turned into a call on the subclass's IHandoverConfig methods. A case checks the
 * interface token, reads at most one argument in the order the proxy wrote it, calls the method
 * and writes the reply. asInterface is the matching entry point for callers. In the same process
 * it hands back the subclass itself, so calls skip parcels entirely; across processes it wraps the
 * binder in HandoverDataProxy. The fourteen codes are the only contract between the two sides.
 */
package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the IHandoverConfig Binder interface. Subclasses supply the getters and
 * setters, and onTransact unpacks incoming parcels into calls on them.
 */
public abstract class HandoverDataStub extends Binder implements IHandoverConfig
{
    /**
     * Must match the proxy's descriptor exactly, or enforceInterface rejects every incoming call.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.IHandoverConfig";
    /**
     * Codes shared with HandoverDataProxy.
     */
    static final int TRANSACTION_setEnoughQuality = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_setAutoHandover = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_setInsufficientQuality = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setServerRecommendHandover = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getEnoughQuality = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_setJitter = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getInsufficientQuality = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_setPacketLoss = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getJitter = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_setAlpha = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getPacketLoss = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_isAutoHandover = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_isServerRecommendHandover = IBinder.FIRST_CALL_TRANSACTION + 12;
    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION, which is 1, so setEnoughQuality is 1
     * and getAlpha is 1 + 13 = 14. Proxy and stub must give each method the same number, or a call
     * lands on the wrong method.
     */
    static final int TRANSACTION_getAlpha = IBinder.FIRST_CALL_TRANSACTION + 13;

    public HandoverDataStub()
    {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the same
        // process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a proxy for
     * the remote binder. A null binder yields null.
     */
    public static IHandoverConfig asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        // For a local Binder, queryLocalInterface returns the object registered by attachInterface
        // under this descriptor; for a binder from another process it returns null.
        IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
        // The instanceof test also turns away a local object registered under this descriptor that
        // does not implement IHandoverConfig; that object gets a proxy instead of a failing cast.
        if (iinterface != null && (iinterface instanceof IHandoverConfig))
        {
            // Local calls go straight to the implementation on the caller's thread, with no
            // parcels and no transport RemoteException.
            return (IHandoverConfig) iinterface;
        }
        // A new proxy is built on each call for a remote binder; nothing is cached.
        return new HandoverDataProxy( binder );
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
        // Answers the descriptor query without enforceInterface because that query carries no
        // token; it tells a remote caller which interface this binder implements.
        case INTERFACE_TRANSACTION:
            reply.writeString( DESCRIPTOR );
            return true;
        case TRANSACTION_setEnoughQuality:
        {
            // enforceInterface reads the token and throws a SecurityException when it differs from
            // DESCRIPTOR, so the method never runs for a mismatched caller.
            data.enforceInterface( DESCRIPTOR );
            double value = data.readDouble();
            // If the implementation throws, writeNoException is never reached, so no success
            // status is written.
            setEnoughQuality(value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setAutoHandover:
        {
            data.enforceInterface( DESCRIPTOR );
            // readString yields null when the proxy sent null, so setAutoHandover can receive null
            // here.
            String value = data.readString();
            setAutoHandover(value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setInsufficientQuality:
        {
            data.enforceInterface( DESCRIPTOR );
            double value = data.readDouble();
            setInsufficientQuality(value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_setServerRecommendHandover:
        {
            data.enforceInterface( DESCRIPTOR );
            String value = data.readString();
            setServerRecommendHandover(value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getEnoughQuality:
        {
            data.enforceInterface( DESCRIPTOR );
            // The getter runs before writeNoException, so a failing getter leaves the reply with
            // neither status nor value.
            double result = getEnoughQuality();
            reply.writeNoException();
            reply.writeDouble(result);
            return true;
        }
        case TRANSACTION_setJitter:
        {
            data.enforceInterface( DESCRIPTOR );
            double value = data.readDouble();
            setJitter(value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getInsufficientQuality:
        {
            data.enforceInterface( DESCRIPTOR );
            double result = getInsufficientQuality();
            reply.writeNoException();
            reply.writeDouble(result);
            return true;
        }
        case TRANSACTION_setPacketLoss:
        {
            data.enforceInterface( DESCRIPTOR );
            double value = data.readDouble();
            setPacketLoss(value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getJitter:
        {
            data.enforceInterface( DESCRIPTOR );
            double result = getJitter();
            reply.writeNoException();
            reply.writeDouble(result);
            return true;
        }
        case TRANSACTION_setAlpha:
        {
            data.enforceInterface( DESCRIPTOR );
            double value = data.readDouble();
            setAlpha(value);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getPacketLoss:
        {
            data.enforceInterface( DESCRIPTOR );
            double result = getPacketLoss();
            reply.writeNoException();
            reply.writeDouble(result);
            return true;
        }
        case TRANSACTION_isAutoHandover:
        {
            data.enforceInterface( DESCRIPTOR );
            boolean result = isAutoHandover();
            reply.writeNoException();
            // Booleans go out as 1 or 0, and the proxy reads any non-zero int as true.
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        case TRANSACTION_isServerRecommendHandover:
        {
            data.enforceInterface( DESCRIPTOR );
            boolean result = isServerRecommendHandover();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        case TRANSACTION_getAlpha:
        {
            data.enforceInterface( DESCRIPTOR );
            double result = getAlpha();
            reply.writeNoException();
            reply.writeDouble(result);
            // A new method needs its own case here and the next free code, 15, used the same way
            // in the proxy.
            return true;
        }
        }
        // Unknown codes are left to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
