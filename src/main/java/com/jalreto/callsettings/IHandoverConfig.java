/*
 * Declares the handover settings that can be read and set over Binder: quality bounds, jitter,
 * packet loss, alpha and two on/off switches.
 */
package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHandoverConfig extends IInterface
{
    public abstract void setEnoughQuality( double value )
        throws RemoteException;

    /**
     * Takes text rather than a boolean; isAutoHandover derives the boolean from that text when it
     * is read.
     */
    public abstract void setAutoHandover( String value )
        throws RemoteException;

    public abstract void setInsufficientQuality( double value )
        throws RemoteException;

    public abstract void setServerRecommendHandover( String value )
        throws RemoteException;

    public abstract double getEnoughQuality()
        throws RemoteException;

    public abstract void setJitter( double value )
        throws RemoteException;

    public abstract double getInsufficientQuality()
        throws RemoteException;

    public abstract void setPacketLoss( double value )
        throws RemoteException;

    public abstract double getJitter()
        throws RemoteException;

    public abstract void setAlpha( double value )
        throws RemoteException;

    public abstract double getPacketLoss()
        throws RemoteException;

    /**
     * The result is computed from the string last passed to setAutoHandover, not stored as a
     * boolean.
     */
    public abstract boolean isAutoHandover()
        throws RemoteException;

    public abstract boolean isServerRecommendHandover()
        throws RemoteException;

    public abstract double getAlpha()
        throws RemoteException;
}
