/*
 * Client side of the RalvinixData settings interface, covering forty settings. Each getter sends
 * only the interface token and reads back one int or one string. Each setter sends the token plus
 * one value and reads back nothing but the exception header. Transaction codes pair up in
 * declaration order: an odd code reads a setting and the next even code writes it, from
 * TRANSACTION_1 for AutoLogin up to TRANSACTION_80 for TerminationCharacter. Eight settings travel
 * as ints and the other thirty-two as strings. The binder is the only field, and every call takes
 * its own pair of parcels from the pool and returns them before leaving.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of ISettingsService. Each call packs its argument into a parcel, blocks on transact
 * and unpacks the reply. RalvinixDataStub.asInterface uses it only when no local object is
 * registered for the descriptor.
 */
final class RalvinixDataProxy implements ISettingsService
{
    /**
     * Set once in the constructor and not changed afterwards. Every transact goes through it, so
     * once its process has died each call here fails with a RemoteException.
     */
    private IBinder remote;

    /**
     * No transaction happens here. The binder is only stored, so the first contact with the other
     * side is the first getter or setter a caller invokes.
     */
    RalvinixDataProxy(IBinder binder)
    {
        remote = binder;
    }

    /**
     * Written first into every request, ahead of any argument, because the receiving side reads
     * the token before it reads the value.
     */
    private static String getInterfaceDescriptor()
    {
        // Must equal RalvinixDataStub's DESCRIPTOR, because the stub checks this token on every
        // call.
        return "com.jalreto.mcclient.gui.ralvinix.IRalvinixData";
    }

    /**
     * Returns the wrapped binder itself rather than this proxy, so handing the interface to
     * another process passes on the original remote object.
     */
    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    /**
     * TRANSACTION_1 reads one of the eight int settings. The request carries only the token, and
     * the reply holds the exception header followed by one int. For example, a successful reply
     * carrying 1 makes this return 1.
     */
    @Override
    public final int getAutoLogin() throws RemoteException
    {
        // Request parcel taken from the pool that Parcel.obtain keeps. It has to go back through
        // recycle and must not be touched after that.
        Parcel parcel = Parcel.obtain();
        // Reply parcel, which the remote handler fills during transact.
        Parcel parcel1 = Parcel.obtain();
        try {
            // The token must come before anything else in the request. For a getter, the token is
            // the whole request.
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            // Flags 0 make this a two-way call: the calling thread blocks until the remote handler
            // has written the reply. Called from the main thread, it waits on the other process.
            remote.transact(RalvinixDataStub.TRANSACTION_1, parcel, parcel1, 0);
            // Moves past the reply header and rethrows any exception the remote handler reported.
            // Calling readInt before this would read the header instead of the value.
            parcel1.readException();
            // The int is read before the finally block runs, so the value being returned is
            // already in hand when the reply is recycled.
            return parcel1.readInt();
        } finally {
            // Both parcels go back to the pool in every case: when transact succeeds, when it
            // throws RemoteException, and when readException throws.
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * Writes the setting that TRANSACTION_1 reads. For example, setAutoLogin(1) sends the token
     * followed by the int 1 and expects a reply that holds only the exception header.
     */
    @Override
    public final void setAutoLogin(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            // The value goes after the token, and the receiving side has to read the two in this
            // same order.
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_2, parcel, parcel1, 0);
            // Still needed although nothing is returned: this is how an exception thrown by the
            // remote setter reaches the caller here.
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_3 has the same shape as getAutoLogin, but the reply ends in a string instead of
     * an int.
     */
    @Override
    public final String getUserCallNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_3, parcel, parcel1, 0);
            parcel1.readException();
            // Parcel gives back null for a string written as null, so a caller may receive null
            // for an unset number.
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_4 passes the value straight to writeString, which also accepts null. The number
     * is neither trimmed nor checked on this side.
     */
    @Override
    public final void setUserCallNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_4, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_5 reads the PIN as a string, so a PIN such as 0123 keeps its leading zero, which
     * an int would drop.
     */
    @Override
    public final String getPin() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_5, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_6, the even code right after the getter's, writes the PIN back. The rule that
     * get N pairs with set N+1 holds for every setting in this class.
     */
    @Override
    public final void setPin(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_6, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_7 reads the PBX dialing number as text, so a value such as 0891234 arrives with
     * its leading zero intact.
     */
    @Override
    public final String getPbxDialingNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_7, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_8 sends the dialing number. Every string setter builds the same parcel shape, so
     * the code alone decides which setting the value lands in, and a swapped code would not show
     * up as a parcel error.
     */
    @Override
    public final void setPbxDialingNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_8, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_9 reads the voicemail number and returns whatever string the remote side holds,
     * an empty one included.
     */
    @Override
    public final String getVoiceMailNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_9, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_10 writes the voicemail number. The method returns only after the remote side
     * has handled the request, because the flags are 0.
     */
    @Override
    public final void setVoiceMailNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_10, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_11 reads the take number. Its reply is read the same way as in the other
     * thirty-one string getters.
     */
    @Override
    public final String getTakeNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_11, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_12 sends the take number. If transact throws, readException is skipped, but the
     * finally block still recycles both parcels.
     */
    @Override
    public final void setTakeNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_12, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_13 returns the MWI CLIP setting as a plain string. No parsing happens on this
     * side.
     */
    @Override
    public final String getMwiClip() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_13, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_14 stores the MWI CLIP setting, sending the string unchanged.
     */
    @Override
    public final void setMwiClip(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_14, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_15 reads the MTC number as a string.
     */
    @Override
    public final String getMtcNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_15, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_16 writes the MTC number. The request holds the token, then the string, and
     * nothing else.
     */
    @Override
    public final void setMtcNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_16, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_17 reads the PBX exchange business code as a string.
     */
    @Override
    public final String getPbxExchangeBusinessCode() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_17, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_18 writes the exchange business code back.
     */
    @Override
    public final void setPbxExchangeBusinessCode(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_18, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_19 reads the international access code. A code such as 00 keeps both digits only
     * because it travels as a string rather than an int.
     */
    @Override
    public final String getPbxInternationalAccessCode() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_19, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_20 writes the international access code.
     */
    @Override
    public final void setPbxInternationalAccessCode(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_20, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_21 reads the extended DTMF setting as text, even when the text is all digits.
     */
    @Override
    public final String getExtendedDtmf() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_21, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_22 writes the extended DTMF setting.
     */
    @Override
    public final void setExtendedDtmf(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_22, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_23 returns the DTMF delay as a string. A caller that needs a number must parse
     * it and be ready for a NumberFormatException or a null.
     */
    @Override
    public final String getDtmfDelay() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_23, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_24 writes the delay. Any text is sent as given, including text that is not a
     * number.
     */
    @Override
    public final void setDtmfDelay(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_24, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_25 reads the PBX version string.
     */
    @Override
    public final String getPbxVersion() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_25, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_26 writes the PBX version string.
     */
    @Override
    public final void setPbxVersion(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_26, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_27 reads the alarm number.
     */
    @Override
    public final String getAlarmNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_27, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_28 writes the alarm number.
     */
    @Override
    public final void setAlarmNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_28, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_29 reads HideSettings, which travels as a string rather than as one of the int
     * flags.
     */
    @Override
    public final String getHideSettings() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_29, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_30 writes the HideSettings string.
     */
    @Override
    public final void setHideSettings(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_30, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_31 reads HideFeatures, which is also carried as a string.
     */
    @Override
    public final String getHideFeatures() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_31, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_32 writes the HideFeatures string.
     */
    @Override
    public final void setHideFeatures(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_32, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_33 reads the minimum external number length. A length such as 6 arrives as the
     * text "6", not as an int.
     */
    @Override
    public final String getMinimumExternalNumberLength() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_33, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_34 writes the minimum length as text, and no numeric check happens here.
     */
    @Override
    public final void setMinimumExternalNumberLength(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_34, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_35 reads the keyboard auto-lock interval, which is also carried as a string.
     */
    @Override
    public final String getKeyboardAutoLockInterval() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_35, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_36 writes the auto-lock interval.
     */
    @Override
    public final void setKeyboardAutoLockInterval(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_36, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_37 reads the identification number.
     */
    @Override
    public final String getIdentificationNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_37, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_38 writes the identification number.
     */
    @Override
    public final void setIdentificationNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_38, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_39 reads DialMode, one of the eight int settings.
     */
    @Override
    public final int getDialMode() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_39, parcel, parcel1, 0);
            parcel1.readException();
            // Returns the mode exactly as the remote side stored it, with no range check on this
            // side.
            return parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_40 sends any int. For example, a value of 2 goes out as the token followed by
     * the int 2, and nothing here limits which modes are allowed.
     */
    @Override
    public final void setDialMode(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            // writeInt here must be matched by an int read on the receiving side. Reading a string
            // at that position would misread the parcel.
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_40, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_41 reads the fast forward number.
     */
    @Override
    public final String getFastForwardNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_41, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_42 writes the fast forward number.
     */
    @Override
    public final void setFastForwardNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_42, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_43 reads the SetAdditionalConfigToDefault value as a string.
     */
    @Override
    public final String getSetAdditionalConfigToDefault() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_43, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_44 writes the SetAdditionalConfigToDefault value.
     */
    @Override
    public final void setSetAdditionalConfigToDefault(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_44, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_45 reads AutoStart as an int, one of the eight int settings.
     */
    @Override
    public final int getAutoStart() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_45, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_46 writes AutoStart. Whatever int the caller passes is sent, whether 0, 1 or any
     * other value.
     */
    @Override
    public final void setAutoStart(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_46, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_47 reads the customized feature flag as an int.
     */
    @Override
    public final int getCustomizedFeature() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_47, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_48 writes the customized feature flag.
     */
    @Override
    public final void setCustomizedFeature(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_48, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_49 reads the LCR flag as an int.
     */
    @Override
    public final int getLcr() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_49, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_50 writes the LCR flag.
     */
    @Override
    public final void setLcr(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_50, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_51 reads the LCR download result, which is carried as a string.
     */
    @Override
    public final String getLcrDownloadSuccess() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_51, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_52 writes the LCR download result.
     */
    @Override
    public final void setLcrDownloadSuccess(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_52, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_53 reads the feature file download result as a string.
     */
    @Override
    public final String getFeatureFileDownloadSuccess() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_53, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_54 writes the feature file download result.
     */
    @Override
    public final void setFeatureFileDownloadSuccess(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_54, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_55 reads OperatorSuppDialing as an int.
     */
    @Override
    public final int getOperatorSuppDialing() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_55, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_56 writes OperatorSuppDialing.
     */
    @Override
    public final void setOperatorSuppDialing(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_56, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_57 reads the CB server host name.
     */
    @Override
    public final String getCbServerHost() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_57, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_58 writes the CB server host. The host is sent as given, with no check of its
     * format.
     */
    @Override
    public final void setCbServerHost(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_58, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_59 returns the CB server port as text, so a port stored as 8080 arrives as the
     * string "8080" and has to be parsed before use as a number.
     */
    @Override
    public final String getCbServerPort() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_59, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_60 writes the CB server port as text.
     */
    @Override
    public final void setCbServerPort(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_60, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_61 reads the LCR server host.
     */
    @Override
    public final String getLcrServerHost() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_61, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_62 writes the LCR server host.
     */
    @Override
    public final void setLcrServerHost(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_62, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_63 reads the LCR server port, which is also a string.
     */
    @Override
    public final String getLcrServerPort() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_63, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_64 writes the LCR server port.
     */
    @Override
    public final void setLcrServerPort(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_64, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_65 reads the calling number.
     */
    @Override
    public final String getCallingNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_65, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_66 writes the calling number.
     */
    @Override
    public final void setCallingNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_66, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_67 reads the ECN number.
     */
    @Override
    public final String getEcnNumber() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_67, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_68 writes the ECN number.
     */
    @Override
    public final void setEcnNumber(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_68, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_69 reads the LCR download interval as text, unlike the int flags.
     */
    @Override
    public final String getLcrDownloadInterval() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_69, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_70 writes the LCR download interval.
     */
    @Override
    public final void setLcrDownloadInterval(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_70, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_71 reads TravelSim as an int.
     */
    @Override
    public final int getTravelSim() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_71, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_72 writes TravelSim.
     */
    @Override
    public final void setTravelSim(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_72, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_73 reads Download, the last of the eight int getters.
     */
    @Override
    public final int getDownload() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_73, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_74 writes Download as an int.
     */
    @Override
    public final void setDownload(int value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeInt(value);
            remote.transact(RalvinixDataStub.TRANSACTION_74, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_75 reads the configuration URL as a string.
     */
    @Override
    public final String getConfigurationUrl() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_75, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_76 writes the configuration URL. The text is not validated here.
     */
    @Override
    public final void setConfigurationUrl(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_76, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_77 reads the internal extension length, which is carried as a string.
     */
    @Override
    public final String getInternalExtensionLength() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_77, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_78 writes the internal extension length.
     */
    @Override
    public final void setInternalExtensionLength(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_78, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_79 reads the termination character as a string, so a single character arrives as
     * a one-character string.
     */
    @Override
    public final String getTerminationCharacter() throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            remote.transact(RalvinixDataStub.TRANSACTION_79, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * TRANSACTION_80, the highest code here, writes the termination character. RalvinixDataStub
     * has to define this same constant for the call to reach the matching handler.
     */
    @Override
    public final void setTerminationCharacter(String value) throws RemoteException
    {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(getInterfaceDescriptor());
            parcel.writeString(value);
            remote.transact(RalvinixDataStub.TRANSACTION_80, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }
}
