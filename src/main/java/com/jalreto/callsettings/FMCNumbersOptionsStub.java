/*
 * Implements the receiving side of the ten-slot string interface as a Binder whose subclasses
 * supply the real getters and setters. Incoming transactions arrive in onTransact. Each one checks
 * the interface token, reads the argument for setters, calls the matching abstract method and
 * writes a reply header followed by any result. asInterface turns a binder into an
 * IFMCNumbersOptions: the local object itself when it is in the same process, otherwise an
 * FMCNumbersOptionsProxy.
 */
package com.jalreto.callsettings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Subclasses implement the twenty interface methods. The constructor registers the instance under
 * DESCRIPTOR, so a local asInterface lookup finds it.
 */
public abstract class FMCNumbersOptionsStub extends Binder implements IFMCNumbersOptions
{
    /**
     * Must match the token written by FMCNumbersOptionsProxy.
     */
    private static final String DESCRIPTOR = "com.jalreto.internal.config.data.IFMCNumbersOptions";
    /**
     * Getters take odd codes and setters take the next even code. Slots 8 and 9 use 11 to 14, and
     * slots 6 and 7 use 15 to 18. The proxy refers to these constants, but onTransact switches on
     * literal numbers, so changing a value here without changing its case label breaks the
     * pairing.
     */
    static final int TRANSACTION_getNumber1 = 1;
    static final int TRANSACTION_setNumber1 = 2;
    static final int TRANSACTION_getNumber2 = 3;
    static final int TRANSACTION_setNumber2 = 4;
    static final int TRANSACTION_getNumber3 = 5;
    static final int TRANSACTION_setNumber3 = 6;
    static final int TRANSACTION_getNumber4 = 7;
    static final int TRANSACTION_setNumber4 = 8;
    static final int TRANSACTION_getNumber5 = 9;
    static final int TRANSACTION_setNumber5 = 10; 
    static final int TRANSACTION_getNumber8 = 11;
    static final int TRANSACTION_setNumber8 = 12;
    static final int TRANSACTION_getNumber9 = 13;
    static final int TRANSACTION_setNumber9 = 14;
    static final int TRANSACTION_getNumber6 = 15;
    static final int TRANSACTION_setNumber6 = 16;
    static final int TRANSACTION_getNumber7 = 17;
    static final int TRANSACTION_setNumber7 = 18;
    static final int TRANSACTION_getNumber10 = 19;
    static final int TRANSACTION_setNumber10 = 20;

    public FMCNumbersOptionsStub()
    {
        // Registering the instance makes queryLocalInterface(DESCRIPTOR) return it, which lets
        // asInterface skip the proxy within the same process.
        attachInterface( this, DESCRIPTOR );
    }

    /**
     * A null binder gives null. A binder whose local interface is an IFMCNumbersOptions is
     * returned cast, with no marshalling. Any other binder, such as one from another process, is
     * wrapped in a new FMCNumbersOptionsProxy.
     */
    public static IFMCNumbersOptions asInterface(IBinder binder)
    {
        Object obj;
        if(binder == null)
        {
            obj = null;
        } else
        {
            IInterface iinterface = binder.queryLocalInterface( DESCRIPTOR );
            // Checks both that a local interface exists and that it is of this type; anything else
            // falls through to the proxy.
            if(iinterface != null && (iinterface instanceof IFMCNumbersOptions))
            {
                obj = (IFMCNumbersOptions)iinterface;
            } else
            {
                obj = new FMCNumbersOptionsProxy( binder );
            }
        }
        return ((IFMCNumbersOptions) (obj));
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is its own binder.
        return this;
    }

    /**
     * The command value selects the method, parcel is the request and parcel1 is the reply. A true
     * result tells Binder the code was handled.
     */
    @Override
    public boolean onTransact(int command, Parcel parcel, Parcel parcel1, int i)
        throws RemoteException
    {
        boolean flag;
        // Shared by all getter cases to carry the value into the reply.
        String str = null;
        flag = true;
        switch (command)
        {
        case 1:
            // Reads and checks the token the proxy wrote first; a mismatch throws before the
            // getter runs.
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber1();
            // The header goes before the value because the proxy calls readException and then
            // readString, in that order.
            parcel1.writeNoException();
            parcel1.writeString(str);
            // Getter cases return at once, while setter cases break and reach the final return,
            // which also returns true.
            return flag;
        case 2:
            parcel.enforceInterface( DESCRIPTOR );
            // The argument is read after the token, in the same order the proxy wrote them.
            String str1 = parcel.readString();
            setNumber1(str1);
            parcel1.writeNoException();
            break;
        case 3:
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber2();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 4:
            parcel.enforceInterface( DESCRIPTOR );
            String str3 = parcel.readString();
            setNumber2(str3);
            parcel1.writeNoException();
            break;
        case 5:
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber3();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 6:
            parcel.enforceInterface( DESCRIPTOR );
            String str5 = parcel.readString();
            setNumber3(str5);
            parcel1.writeNoException();
            break;
        case 7:
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber4();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 8:
            parcel.enforceInterface( DESCRIPTOR );
            String str7 = parcel.readString();
            setNumber4(str7);
            parcel1.writeNoException();
            break;
        case 9:
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber5();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 10:
            parcel.enforceInterface( DESCRIPTOR );
            String str9 = parcel.readString();
            setNumber5(str9);
            parcel1.writeNoException();
            break;
        case 11:
            parcel.enforceInterface( DESCRIPTOR );
            // Code 11 belongs to slot 8, not slot 6; see the constant table.
            str = getNumber8();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 12:
            parcel.enforceInterface( DESCRIPTOR );
            String str11 = parcel.readString();
            setNumber8(str11);
            parcel1.writeNoException();
            break;
        case 13:
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber9();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 14:
            parcel.enforceInterface( DESCRIPTOR );
            String str13 = parcel.readString();
            setNumber9(str13);
            parcel1.writeNoException();
            break;
        case 15:
            parcel.enforceInterface( DESCRIPTOR );
            // Code 15 belongs to slot 6.
            str = getNumber6();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 16: 
            parcel.enforceInterface( DESCRIPTOR );
            String str15 = parcel.readString();
            setNumber6(str15);
            parcel1.writeNoException();
            break;
        case 17:
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber7();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 18:
            parcel.enforceInterface( DESCRIPTOR );
            String str17 = parcel.readString();
            setNumber7(str17);
            parcel1.writeNoException();
            break;
        case 19:
            parcel.enforceInterface( DESCRIPTOR );
            str = getNumber10();
            parcel1.writeNoException();
            parcel1.writeString(str);
            return flag;
        case 20:
            parcel.enforceInterface( DESCRIPTOR );
            String str19 = parcel.readString();
            setNumber10(str19);
            parcel1.writeNoException();
            break;
        // This code is answered by writing DESCRIPTOR alone, with no token check and no exception
        // header.
        case 1598968902:
            parcel1.writeString( DESCRIPTOR );
            return flag;
        default:
            // Codes not listed here are passed to Binder.onTransact, whose result is returned.
            flag = super.onTransact(command, parcel, parcel1, i);
        }

        return flag;

    }
}
