/*
 * Implements the caller's side of the ten-slot string interface over a Binder connection, for an
 * object that lives in another process. Every method follows the same order. It writes the
 * interface token, then the argument if there is one, and sends the call under a code taken from
 * FMCNumbersOptionsStub. It then reads the reply's exception header and, for getters, the returned
 * string. The request and reply parcels are recycled in a finally block, so they are released even
 * when the call throws. FMCNumbersOptionsStub.asInterface creates this proxy when the binder it is
 * given has no local implementation.
 */
package com.jalreto.callsettings;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class FMCNumbersOptionsProxy implements IFMCNumbersOptions
{
    /**
     * Binder for the remote object; every transaction goes through it, and asBinder hands it back
     * unchanged.
     */
    private IBinder remote;

    FMCNumbersOptionsProxy(
            IBinder binder)
    {
        remote = binder;
    }

    /**
     * Must equal FMCNumbersOptionsStub.DESCRIPTOR, because the receiving side's enforceInterface
     * compares this token and rejects the call if they differ.
     */
    private static String getInterfaceDescriptor()
    {
        return "com.jalreto.internal.config.data.IFMCNumbersOptions";
    }

    @Override
    public final void setNumber1(String value)throws RemoteException
    {
        // The first parcel is the request and the second is the reply. Both come from the Parcel
        // pool and must be recycled after use, which the finally block does on every exit path.
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            // The token is written before the argument because onTransact calls enforceInterface
            // before readString, and the writes must be in the same order as the reads.
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // This code is 2 in the stub's table. Flag 0 makes the call synchronous, so transact
            // does not return until the reply parcel has been filled.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber1, parcel, parcel1, 0);
            // Rethrows any exception the stub wrote into the reply. On success the stub writes
            // writeNoException, so this call consumes that header and returns normally.
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder()
    {
        // Returns the remote binder, not this proxy, so identity comparisons and death links use
        // the real connection.
        return remote;
    }
    
    @Override
    public final void setNumber2(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 4 in the stub's table; each setter's code is one more than its matching
            // getter's code.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber2, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber1()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            // No argument is written; the reply holds the exception header followed by the string.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber1, parcel, parcel1, 0);
            parcel1.readException();
            // The string is read only after readException succeeds, matching the stub's order of
            // writeNoException followed by writeString. A null written by the stub comes back as
            // null.
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    
    @Override
    public final void setNumber3(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 6, which the stub's switch routes to setNumber3.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber3, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber2()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber2, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final void setNumber4(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 8, which the stub's switch routes to setNumber4.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber4, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber3()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber3, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final void setNumber5(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 10, which the stub's switch routes to setNumber5.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber5, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber4()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber4, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final void setNumber6(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Slot 6 uses code 16, not 12, because the stub's table gives codes 11 to 14 to slots
            // 8 and 9 and codes 15 to 18 to slots 6 and 7. Sending a code picked by counting in
            // order would reach setNumber8 instead.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber6, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber5()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber5, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final void setNumber7(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 18, the setter of the pair that starts at 17.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber7, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber6()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber6, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final void setNumber8(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 12, which sits between slot 5 (code 10) and slot 9 (code 14) in the table.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber8, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber7()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            // Code 17, the getter of slot 7.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber7, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final void setNumber9(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 14, which the stub's switch routes to setNumber9.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber9, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber8()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            // Code 11, which the stub's switch routes to getNumber8.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber8, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final void setNumber10(String value)throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            parcel.writeString(value);
            // Code 20, the highest code in the table.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_setNumber10, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber9()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber9, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
    
    @Override
    public final String getNumber10()throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken( getInterfaceDescriptor() );
            // Code 19, which the stub's switch routes to getNumber10.
            remote.transact(FMCNumbersOptionsStub.TRANSACTION_getNumber10, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
}
