/*
 * Carries ServiceCallback calls across a Binder boundary. A client subclasses this abstract stub
 * and implements the six callbacks. onTransact reads each incoming transaction by its code and
 * calls the matching method. The service reaches a client through asInterface: a binder in its own
 * process is returned as the local object, and any other binder is wrapped in Proxy. Proxy writes
 * the interface token and the arguments into a Parcel and transacts. Each Proxy method and its
 * onTransact case must write and read the same arguments in the same order under the same code.
 */
package com.jalreto.mcclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalreto.mcclient.service.model.CallStateSnapshot;

/**
 * Binder stub of {@link ServiceCallback}: clients subclass it, and the service reaches them
 * through {@link #asInterface(IBinder)}.
 */
public abstract class ServiceCallbackProxy extends Binder implements ServiceCallback {
    /**
     * Proxy writes this descriptor as the interface token, and enforceInterface checks it on the
     * receiving side, so both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.jalreto.mcclient.service.ServiceCallback";

    /**
     * The codes are consecutive from FIRST_CALL_TRANSACTION, for example onSaveResult is
     * FIRST_CALL_TRANSACTION + 2, and Proxy and onTransact must agree on each one.
     */
    static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onSaveResult = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_onSettingsSaved = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_onSmsReceived = IBinder.FIRST_CALL_TRANSACTION + 5;

    public ServiceCallbackProxy() {
        // Attaching the interface lets queryLocalInterface return this object, so asInterface can
        // skip the Parcel round trip within one process.
        attachInterface(this, DESCRIPTOR);
    }

    public static ServiceCallback asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface i = obj.queryLocalInterface(DESCRIPTOR);
        // In the same process the stub itself is returned, and calls become plain method calls.
        if (i != null && i instanceof ServiceCallback) return (ServiceCallback) i;
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // The descriptor query is answered before any token check, because it carries no
            // token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                int newState = data.readInt();
                String reason = data.readString();
                onStateChanged(newState, reason);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onStatusChanged: {
                data.enforceInterface(DESCRIPTOR);
                // The snapshot travels as a binder reference: Proxy writes snapshot.asBinder(), or
                // null when there is no snapshot.
                onStatusChanged(CallStateSnapshot.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSaveResult: {
                data.enforceInterface(DESCRIPTOR);
                // Proxy sends 1 or 0, and any nonzero value reads as true.
                onSaveResult(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onMessage: {
                data.enforceInterface(DESCRIPTOR);
                onMessage(data.readString());
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSettingsSaved: {
                data.enforceInterface(DESCRIPTOR);
                onSettingsSaved();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSmsReceived: {
                data.enforceInterface(DESCRIPTOR);
                onSmsReceived();
                reply.writeNoException();
                return true;
            }
        }
        // Codes not listed here fall through to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Caller side of a callback living in another process.
     */
    private static final class Proxy implements ServiceCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Flags 0 makes the transaction wait for the reply. readException rethrows what the remote
         * side reported. The finally block recycles both parcels, so the caller must not touch
         * data after this call.
         */
        private void call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        private static Parcel start() {
            Parcel data = Parcel.obtain();
            // The token goes in first, before any argument, because the receiving side's
            // enforceInterface reads it first.
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        @Override
        public void onStateChanged(int newState, String reason) throws RemoteException {
            Parcel data = start();
            data.writeInt(newState);
            data.writeString(reason);
            call(TRANSACTION_onStateChanged, data);
        }

        @Override
        public void onStatusChanged(CallStateSnapshot snapshot) throws RemoteException {
            Parcel data = start();
            // A null snapshot is sent as a null binder.
            data.writeStrongBinder(snapshot != null ? snapshot.asBinder() : null);
            call(TRANSACTION_onStatusChanged, data);
        }

        @Override
        public void onSaveResult(boolean failed) throws RemoteException {
            Parcel data = start();
            data.writeInt(failed ? 1 : 0);
            call(TRANSACTION_onSaveResult, data);
        }

        @Override
        public void onMessage(String message) throws RemoteException {
            Parcel data = start();
            data.writeString(message);
            call(TRANSACTION_onMessage, data);
        }

        @Override
        public void onSettingsSaved() throws RemoteException {
            // These two callbacks carry nothing but the interface token.
            call(TRANSACTION_onSettingsSaved, start());
        }

        @Override
        public void onSmsReceived() throws RemoteException {
            call(TRANSACTION_onSmsReceived, start());
        }
    }
}
