/*
 * Handles the result of the wrapper's bindService call. On connect it stores the service proxy in
 * the wrapper, tells the wrapper's listener, then registers the wrapper's callback; on disconnect
 * it clears the proxy, so wrapper calls take their not-bound paths.
 */
package com.jalreto.mcclient.gui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.jalreto.mcclient.service.FileLogger;

/**
 * Service connection implementation.
 */
final class SipServiceConnection implements ServiceConnection {
    
    final SipServiceWrapper owner;
    
    /**
     * Creates a new instance of this for the given owner.
     * @param anOwner The owner.
     */
    SipServiceConnection(SipServiceWrapper anOwner) {
        owner = anOwner;
    }
    
    @Override
    public final void onServiceConnected(ComponentName comp, IBinder service) {
        // The proxy is stored before onConnected runs, so the listener already sees a non-null
        // service.
        owner.service = com.jalreto.mcclient.service.ISipServiceStub.asInterface(service); 
        if (owner.wrapperListener != null) {
            owner.wrapperListener.onConnected();
        }
        if (owner.callback != null) {
            try {
                owner.service.registerCallback(owner.callback);
            } catch (RemoteException e) {
                // A failed registration is only logged; the binding stays in place.
                FileLogger.logException(e);
            }               
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        owner.service = null;
        return;
    }
}
