/*
 * Declares the operations a client can run on the SIP service across process boundaries: start,
 * stop, restart and shutdown; registration and reconnection; event subscriptions and options, some
 * with a timeout; callback registration; and a set of status queries. Every method declares
 * RemoteException because a caller may hold a SipServiceProxy that forwards the call over Binder.
 * ISipServiceStub receives those transactions and calls these same methods on its implementation.
 * The order of methods here is not the order of the transaction codes.
 */
package com.jalreto.mcclient.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.config2.IUAConfig;

public interface ISipService extends IInterface {
    public void start() throws RemoteException;

    /**
     * The callback crosses the process boundary as a binder, and the stub turns it back into a
     * ServiceCallback with ServiceCallbackProxy.asInterface.
     */
    public void registerCallback(ServiceCallback callback) throws RemoteException;

    public void subscribe(String event) throws RemoteException;

    /**
     * In the stub, the timeout is read as an int after the event string.
     */
    public void subscribeWithTimeout(String event, int timeout) throws RemoteException;

    public void setOption(String name, boolean enable) throws RemoteException;

    /**
     * In the stub, the arguments are read as a string, then an int flag where any nonzero value
     * means true, then the timeout.
     */
    public void setOptionWithTimeout(String optNs, boolean enable, int timeout) throws RemoteException;

    public void stop() throws RemoteException;

    public void unregisterCallback(ServiceCallback callback) throws RemoteException;

    public void unsubscribe(String event) throws RemoteException;

    public void unsubscribeWithTimeout(String event, int timeout) throws RemoteException;

    public void restart() throws RemoteException;

    public void removeAccount(String accountId) throws RemoteException;

    public void shutdown() throws RemoteException;

    public boolean hasAccount(String accountId) throws RemoteException;

    public void register() throws RemoteException;

    /**
     * Dispatched from the transaction code named TRANSACTION_unregister.
     */
    public void unregister2() throws RemoteException;

    public void reconnect() throws RemoteException;

    public boolean isRegistered() throws RemoteException;

    public int getState() throws RemoteException;

    public boolean isConnected() throws RemoteException;

    public boolean isRunning() throws RemoteException;

    public void resetSession() throws RemoteException;

    public void refresh() throws RemoteException;

    public long getServerTime() throws RemoteException;

    /**
     * The result travels through its asBinder(), so a remote caller gets a binder reference rather
     * than a copy, and null stays null.
     */
    public IUAConfig getSession() throws RemoteException;

    /**
     * Sent the same way as getSession, through asBinder(), with null passed through as null.
     */
    public CallStateSnapshot getAccount() throws RemoteException;

    public String getStatusText() throws RemoteException;

    public boolean isSecure() throws RemoteException;

    public boolean isOnline() throws RemoteException;

    public boolean isIdle() throws RemoteException;

    public boolean hasPendingCall() throws RemoteException;

    public void flush() throws RemoteException;

    public boolean isLocked() throws RemoteException;

    public boolean isAvailable() throws RemoteException;

    public boolean isInGsmCall() throws RemoteException;

}
