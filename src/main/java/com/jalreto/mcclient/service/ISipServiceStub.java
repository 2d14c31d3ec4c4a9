/*
 * Server-side Binder base for ISipService: a subclass implements the interface methods, and
 * onTransact unpacks each incoming Parcel, calls the matching method and writes the reply.
 * asInterface gives callers the local object when it lives in the same process, and otherwise a
 * SipServiceProxy that wraps the remote binder. Each call Parcel starts with the interface token,
 * checked by enforceInterface, followed by the arguments in a fixed order. Each reply starts with
 * the no-exception header followed by any return value. Codes and argument order must match the
 * proxy exactly, because Parcels carry positions, not names.
 */
package com.jalreto.mcclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.config2.IUAConfig;

public abstract class ISipServiceStub extends Binder implements ISipService {
    /**
     * The interface token, sent back for INTERFACE_TRANSACTION and checked on every call; proxy
     * and stub must use the identical string, or enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "com.jalreto.mcclient.service.ISipService";

    /**
     * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, for example
     * FIRST_CALL_TRANSACTION + 8 reaches getState; a peer that numbers them differently would have
     * its calls run the wrong method.
     */
    static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION +1;
    static final int TRANSACTION_restart = IBinder.FIRST_CALL_TRANSACTION +2;
    static final int TRANSACTION_shutdown = IBinder.FIRST_CALL_TRANSACTION +3;
    static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION +4;
    /**
     * This code dispatches to unregister2(), not to a method named unregister.
     */
    static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION +5;
    static final int TRANSACTION_reconnect = IBinder.FIRST_CALL_TRANSACTION +6;
    static final int TRANSACTION_isRegistered = IBinder.FIRST_CALL_TRANSACTION +7;
    static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION +8;
    static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION +9;
    static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION +10;
    static final int TRANSACTION_unsubscribe = IBinder.FIRST_CALL_TRANSACTION +11;
    static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION +12;
    static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION +13;
    static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION +14;
    static final int TRANSACTION_resetSession = IBinder.FIRST_CALL_TRANSACTION +15;
    static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION +16;
    static final int TRANSACTION_getServerTime = IBinder.FIRST_CALL_TRANSACTION +17;
    /**
     * Callback registration uses codes 18 and 19 past the first call code, and the argument is a
     * binder rather than a value.
     */
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION +18;
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION +19;
    static final int TRANSACTION_subscribeWithTimeout = IBinder.FIRST_CALL_TRANSACTION +20;
    static final int TRANSACTION_unsubscribeWithTimeout = IBinder.FIRST_CALL_TRANSACTION +21;
    static final int TRANSACTION_getSession = IBinder.FIRST_CALL_TRANSACTION +22;
    static final int TRANSACTION_getAccount = IBinder.FIRST_CALL_TRANSACTION +23;
    static final int TRANSACTION_hasAccount = IBinder.FIRST_CALL_TRANSACTION +24;
    static final int TRANSACTION_getStatusText = IBinder.FIRST_CALL_TRANSACTION +25;
    static final int TRANSACTION_isSecure = IBinder.FIRST_CALL_TRANSACTION +26;
    static final int TRANSACTION_setOptionWithTimeout = IBinder.FIRST_CALL_TRANSACTION +27;
    static final int TRANSACTION_isOnline = IBinder.FIRST_CALL_TRANSACTION +28;
    static final int TRANSACTION_isIdle = IBinder.FIRST_CALL_TRANSACTION +29;
    static final int TRANSACTION_hasPendingCall = IBinder.FIRST_CALL_TRANSACTION +30;
    static final int TRANSACTION_flush = IBinder.FIRST_CALL_TRANSACTION +31;
    static final int TRANSACTION_isLocked = IBinder.FIRST_CALL_TRANSACTION +32;
    static final int TRANSACTION_isAvailable = IBinder.FIRST_CALL_TRANSACTION +33;
    static final int TRANSACTION_isInGsmCall = IBinder.FIRST_CALL_TRANSACTION +34;

    /**
     * attachInterface ties this object to DESCRIPTOR, so queryLocalInterface on this binder
     * returns the object itself, which lets asInterface skip the proxy when caller and service
     * share a process.
     */
    public ISipServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ISipService asInterface(IBinder obj) {
        // A null binder yields null instead of a proxy.
        if (obj == null) return null;
        IInterface i = obj.queryLocalInterface(DESCRIPTOR);
        // The local object is used only if it actually implements ISipService; otherwise the code
        // falls through to the proxy.
        if (i != null && i instanceof ISipService) return (ISipService) i;
        // The binder is remote, or local without a matching interface, so every call goes through
        // the proxy as a transaction.
        return new SipServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so handing it out lets remote clients reach onTransact
        // directly.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
                              int FLAG) throws RemoteException {
        // Codes not matched below fall through to the superclass call at the end.
        switch (code) {
            // Answers a descriptor query and skips enforceInterface, because that request carries
            // no token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_start: {
                // The token check must come first, because the arguments follow the token in the
                // Parcel; a mismatch ends the call before start() runs.
                data.enforceInterface(DESCRIPTOR);
                start();
                // The no-exception header is written before any return value, because the proxy
                // reads that header first; commands with no result write only the header.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stop: {
                data.enforceInterface(DESCRIPTOR);
                stop();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_restart: {
                data.enforceInterface(DESCRIPTOR);
                restart();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_shutdown: {
                data.enforceInterface(DESCRIPTOR);
                shutdown();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_register: {
                data.enforceInterface(DESCRIPTOR);
                register();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregister: {
                data.enforceInterface(DESCRIPTOR);
                // The unregister code runs unregister2().
                unregister2();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_reconnect: {
                data.enforceInterface(DESCRIPTOR);
                reconnect();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isRegistered: {
                data.enforceInterface(DESCRIPTOR);
                boolean b = isRegistered();
                reply.writeNoException();
                // Booleans travel as an int, 1 or 0, so the proxy must read an int and compare it
                // with 0.
                reply.writeInt(b ? 1 : 0);
                return true;
            }
            case TRANSACTION_getState: {
                data.enforceInterface(DESCRIPTOR);
                int state = getState();
                reply.writeNoException();
                // getState's int is written as is, with no mapping of values.
                reply.writeInt(state);
                return true;
            }
            case TRANSACTION_subscribe: {
                data.enforceInterface(DESCRIPTOR);
                // A string argument is read back as the sender wrote it; a null sent by the proxy
                // arrives as null.
                String eventPackage = data.readString();
                subscribe(eventPackage);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setOption: {
                data.enforceInterface(DESCRIPTOR);
                String optNsId = data.readString();
                // Any nonzero int counts as true, so a sender writing 2 still enables the option.
                boolean enable = data.readInt() != 0;
                setOption(optNsId, enable);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unsubscribe: {
                data.enforceInterface(DESCRIPTOR);
                String eventPackage = data.readString();
                unsubscribe(eventPackage);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeAccount: {
                data.enforceInterface(DESCRIPTOR);
                // The string is read as accountName but passed as the account id that
                // removeAccount expects.
                String accountName = data.readString();
                removeAccount(accountName);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isConnected: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isConnected();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_isRunning: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isRunning();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_resetSession: {
                data.enforceInterface(DESCRIPTOR);
                resetSession();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_refresh: {
                data.enforceInterface(DESCRIPTOR);
                refresh();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getServerTime: {
                data.enforceInterface(DESCRIPTOR);
                long time = getServerTime();
                reply.writeNoException();
                // The server time goes out as a long, so the proxy must read it with readLong.
                reply.writeLong(time);
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The callback binder is turned back into a ServiceCallback, which is the local
                // object or a proxy to the caller.
                ServiceCallback cb = ServiceCallbackProxy.asInterface(
                        data.readStrongBinder());
                registerCallback(cb);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The same conversion as for registration, so the implementation receives the
                // callback in the same form.
                ServiceCallback cb = ServiceCallbackProxy.asInterface(
                        data.readStrongBinder());
                unregisterCallback(cb);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_subscribeWithTimeout: {
                data.enforceInterface(DESCRIPTOR);
                String eventPackage = data.readString();
                // The timeout is read after the event string, matching the order in which the
                // proxy writes them.
                int contactTimeout = data.readInt();
                subscribeWithTimeout(eventPackage, contactTimeout);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unsubscribeWithTimeout: {
                data.enforceInterface(DESCRIPTOR);
                String eventPackage = data.readString();
                int contactTimeout = data.readInt();
                unsubscribeWithTimeout(eventPackage, contactTimeout);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSession: {
                data.enforceInterface(DESCRIPTOR);
                IUAConfig config = getSession();
                reply.writeNoException();
                // The session is sent as a binder, so the client holds a live reference, and a
                // null session is written as a null binder.
                reply.writeStrongBinder((config != null) ? config.asBinder() : null);
                return true;
            }
            case TRANSACTION_getAccount: {
                data.enforceInterface(DESCRIPTOR);
                CallStateSnapshot account = getAccount();
                reply.writeNoException();
                // The snapshot is sent the same way as the session, by binder, with null written
                // when there is no account.
                reply.writeStrongBinder((account != null) ? account.asBinder() : null);
                return true;
            }
            case TRANSACTION_hasAccount: {
                data.enforceInterface(DESCRIPTOR);
                String accountId = data.readString();
                // The account id is read before the call and the boolean result is written after
                // the header.
                boolean bret = hasAccount(accountId);
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_getStatusText: {
                data.enforceInterface(DESCRIPTOR);
                String statusText = getStatusText();
                reply.writeNoException();
                // The status text is written as a string, and null is allowed.
                reply.writeString(statusText);
                return true;
            }
            case TRANSACTION_isSecure: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isSecure();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_setOptionWithTimeout: {
                data.enforceInterface(DESCRIPTOR);
                String optNsId = data.readString();
                // The flag is read before the timeout, and any nonzero value counts as true.
                boolean enable = data.readInt() != 0;
                int contactTimeout = data.readInt();
                setOptionWithTimeout(optNsId, enable, contactTimeout);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isOnline: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isOnline();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_isIdle: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isIdle();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_hasPendingCall: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = hasPendingCall();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_flush: {
                data.enforceInterface(DESCRIPTOR);
                flush();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isLocked: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isLocked();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_isAvailable: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isAvailable();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
            case TRANSACTION_isInGsmCall: {
                data.enforceInterface(DESCRIPTOR);
                boolean bret = isInGsmCall();
                reply.writeNoException();
                reply.writeInt(bret ? 1 : 0);
                return true;
            }
        }
        // Other codes go to Binder.onTransact, which returns false for any code it does not
        // handle.
        return super.onTransact(code, data, reply, FLAG);
    }

}
