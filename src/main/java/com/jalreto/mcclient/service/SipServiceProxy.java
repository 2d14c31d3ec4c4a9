/*
 * Turns each ISipService call into a Binder transaction on the service object held by this proxy.
 * Every method obtains a request and a reply Parcel and writes the interface token, then its
 * arguments in a fixed order. It sends them with the matching ISipServiceStub transaction code,
 * rethrows any exception the service wrote into the reply, reads a return value if there is one,
 * and recycles both parcels. The only state is the remote IBinder given at construction, which all
 * calls share; nothing on this side requires one call to come before another.
 */
package com.jalreto.mcclient.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalreto.config2.ConfigStub;
import com.jalreto.config2.IUAConfig;
import com.jalreto.mcclient.service.model.CallStateSnapshot;

/**
 * Client side of {@link ISipServiceStub}: each call is written into a parcel and sent to the
 * service's binder as the matching transaction.
 */
final class SipServiceProxy implements ISipService {
    /**
     * Written as the first item of every request so the receiving side can check that the parcel
     * was meant for this interface; it must equal the name the service side expects, or every
     * transaction is refused there.
     */
    private static final String DESCRIPTOR = "com.jalreto.mcclient.service.ISipService";

    /**
     * Binder of the service process, fixed at construction and used by every call; the proxy holds
     * no other state, so calls from several threads share only this reference.
     */
    private final IBinder remote;

    /**
     * The binder is stored as given, with no null check here; a null binder makes the first call
     * fail with a NullPointerException rather than a RemoteException.
     */
    SipServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the same binder the calls go through, so passing this proxy on to another process
     * hands over the service object itself, not a wrapper.
     */
    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Shows the pattern every method repeats: the token, then the arguments, then transact, then
     * readException, then an optional result read, with both parcels recycled in finally.
     */
    @Override
    public void start() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Flag 0 makes this a blocking two-way call: the thread waits until the service has
            // filled the reply, so calling it on the main thread stalls the UI for as long as the
            // service takes.
            remote.transact(ISipServiceStub.TRANSACTION_start, data, reply, 0);
            // Rethrows an exception the service side wrote into the reply; without this line a
            // failure in the service would pass unseen and later reads would get garbage.
            reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws; a parcel must not be used after this point.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the callback's binder so the service can call back into this process; the service side
     * has to turn it back into a ServiceCallback.
     */
    @Override
    public void registerCallback(ServiceCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // A null callback is sent as a null binder instead of throwing here, so the service
            // decides what an absent callback means.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(ISipServiceStub.TRANSACTION_registerCallback, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends the event name alone, so the service chooses the timeout; subscribeWithTimeout below
     * carries one explicitly.
     */
    @Override
    public void subscribe(String event) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(event);
            remote.transact(ISipServiceStub.TRANSACTION_subscribe, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void subscribeWithTimeout(String event, int timeout) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(event);
            // The timeout follows the event string, and the service must read them in that same
            // order; swapping the writes would shift every later field.
            data.writeInt(timeout);
            remote.transact(ISipServiceStub.TRANSACTION_subscribeWithTimeout, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Booleans cross as ints; for example, setOption("x", true) writes the token, the string "x"
     * and then 1.
     */
    @Override
    public void setOption(String name, boolean enable) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            // Encodes true as 1 and false as 0, which matches the readInt() != 0 decoding that the
            // boolean getters below use for replies.
            data.writeInt(enable ? 1 : 0);
            remote.transact(ISipServiceStub.TRANSACTION_setOption, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Request layout: token, optNs string, enable as 1 or 0, timeout int; the service must read
     * the same three fields in this order.
     */
    @Override
    public void setOptionWithTimeout(String optNs, boolean enable, int timeout) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(optNs);
            data.writeInt(enable ? 1 : 0);
            data.writeInt(timeout);
            remote.transact(ISipServiceStub.TRANSACTION_setOptionWithTimeout, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Takes no arguments, so the request holds only the interface token.
     */
    @Override
    public void stop() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_stop, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Passes the callback's binder in the same way as registerCallback, so the service can match
     * it against the binder it received at registration.
     */
    @Override
    public void unregisterCallback(ServiceCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // As in registerCallback, null crosses as a null binder.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(ISipServiceStub.TRANSACTION_unregisterCallback, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void unsubscribe(String event) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(event);
            remote.transact(ISipServiceStub.TRANSACTION_unsubscribe, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Layout matches subscribeWithTimeout, an event string followed by an int timeout, but uses
     * its own transaction code.
     */
    @Override
    public void unsubscribeWithTimeout(String event, int timeout) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(event);
            data.writeInt(timeout);
            remote.transact(ISipServiceStub.TRANSACTION_unsubscribeWithTimeout, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Like start and stop, this sends only the token and waits for the reply before it returns.
     */
    @Override
    public void restart() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_restart, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The account id goes out as a string; a null id is written as a null string and left for the
     * service to handle.
     */
    @Override
    public void removeAccount(String accountId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(accountId);
            remote.transact(ISipServiceStub.TRANSACTION_removeAccount, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Blocks until the service replies, so a caller learns of a failure through the rethrown
     * exception rather than by a later call failing.
     */
    @Override
    public void shutdown() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_shutdown, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns true when the reply holds any non-zero int; for example, a reply of 1 gives true and
     * 0 gives false.
     */
    @Override
    public boolean hasAccount(String accountId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(accountId);
            remote.transact(ISipServiceStub.TRANSACTION_hasAccount, data, reply, 0);
            reply.readException();
            // The result is read inside try, before the finally block recycles the reply; reading
            // after recycling would use a parcel that has gone back to the pool.
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        // The result is returned only after both parcels are recycled; if anything above threw,
        // that exception propagates instead.
        return result;
    }

    @Override
    public void register() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_register, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends TRANSACTION_unregister, so searching for the transaction constant finds this method
     * under a different name.
     */
    @Override
    public void unregister2() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_unregister, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only the token and returns once the service has replied.
     */
    @Override
    public void reconnect() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_reconnect, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isRegistered() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isRegistered, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns the int exactly as the service wrote it, with no mapping on this side, so its
     * meaning is set by the service.
     */
    @Override
    public int getState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_getState, data, reply, 0);
            reply.readException();
            // Read after readException, because the result follows the exception header in the
            // reply.
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isConnected() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isConnected, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isRunning() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isRunning, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends only the interface token.
     */
    @Override
    public void resetSession() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_resetSession, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only the interface token.
     */
    @Override
    public void refresh() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_refresh, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The only call that reads a 64-bit value, so the service must write a long here; reading an
     * int instead would misread the reply.
     */
    @Override
    public long getServerTime() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_getServerTime, data, reply, 0);
            reply.readException();
            // readLong consumes eight bytes of the reply, matching a writeLong on the service
            // side.
            result = reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The reply carries a binder, not data, and is turned into an IUAConfig that forwards further
     * calls to the service.
     */
    @Override
    public IUAConfig getSession() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IUAConfig result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_getSession, data, reply, 0);
            reply.readException();
            // ConfigStub.asInterface wraps the binder read from the reply; what it returns for a
            // null binder depends on ConfigStub.
            result = ConfigStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Like getSession, this returns an object built around a binder from the reply, converted by
     * CallStateSnapshot.asInterface.
     */
    @Override
    public CallStateSnapshot getAccount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        CallStateSnapshot result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_getAccount, data, reply, 0);
            reply.readException();
            // Reads a strong binder, so the service has to write the snapshot as a binder object
            // and not as a flattened value.
            result = CallStateSnapshot.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns whatever string the service wrote, which may be null if the service wrote a null
     * string.
     */
    @Override
    public String getStatusText() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_getStatusText, data, reply, 0);
            reply.readException();
            // readString must match a writeString on the service side after its exception header.
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isSecure() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isSecure, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isOnline() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isOnline, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isIdle() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isIdle, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean hasPendingCall() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_hasPendingCall, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends only the token and blocks until the service replies.
     */
    @Override
    public void flush() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_flush, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isLocked() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isLocked, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero.
     */
    @Override
    public boolean isAvailable() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isAvailable, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Returns true when the service's reply int is non-zero; like every call here, it throws
     * RemoteException if the service process has died.
     */
    @Override
    public boolean isInGsmCall() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ISipServiceStub.TRANSACTION_isInGsmCall, data, reply, 0);
            reply.readException();
            // Any non-zero int counts as true, so a service writing 2 still reads as true here.
            result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
