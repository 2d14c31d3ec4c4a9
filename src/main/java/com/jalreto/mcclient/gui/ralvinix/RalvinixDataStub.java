package com.jalreto.mcclient.gui.ralvinix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the binder interface. Subclasses supply the ISettingsService getters and setters,
 * and this class turns each incoming transaction code into one of those calls. Plain integer and
 * string values travel each way, with no other objects.
 */
public abstract class RalvinixDataStub extends Binder implements
		ISettingsService {
	/**
	 * Interface token that callers must write first and every case below checks through
	 * enforceInterface. A caller using any other string gets a SecurityException instead of a
	 * dispatched call, so the proxy side must use exactly the same value.
	 */
	private static final String DESCRIPTOR = "com.jalreto.mcclient.gui.ralvinix.IRalvinixData";
	/**
	 * Transaction codes are part of the wire contract with the proxy. Each value from 1 to 80 is
	 * used once, and renumbering one breaks every caller built against the old numbering. The
	 * declaration order here does not matter; only the values do.
	 */
	static final int TRANSACTION_78 = 78;
	static final int TRANSACTION_79 = 79;
	static final int TRANSACTION_80 = 80;
	static final int TRANSACTION_52 = 52;
	static final int TRANSACTION_53 = 53;
	static final int TRANSACTION_54 = 54;
	static final int TRANSACTION_55 = 55;
	static final int TRANSACTION_56 = 56;
	static final int TRANSACTION_57 = 57;
	static final int TRANSACTION_58 = 58;
	static final int TRANSACTION_59 = 59;
	static final int TRANSACTION_60 = 60;
	static final int TRANSACTION_61 = 61;
	static final int TRANSACTION_62 = 62;
	static final int TRANSACTION_63 = 63;
	static final int TRANSACTION_64 = 64;
	static final int TRANSACTION_65 = 65;
	static final int TRANSACTION_66 = 66;
	static final int TRANSACTION_67 = 67;
	static final int TRANSACTION_68 = 68;
	static final int TRANSACTION_69 = 69;
	static final int TRANSACTION_70 = 70;
	static final int TRANSACTION_71 = 71;
	static final int TRANSACTION_72 = 72;
	static final int TRANSACTION_73 = 73;
	static final int TRANSACTION_74 = 74;
	static final int TRANSACTION_75 = 75;
	static final int TRANSACTION_76 = 76;
	static final int TRANSACTION_77 = 77;
	static final int TRANSACTION_26 = 26;
	static final int TRANSACTION_27 = 27;
	static final int TRANSACTION_28 = 28;
	static final int TRANSACTION_29 = 29;
	static final int TRANSACTION_30 = 30;
	static final int TRANSACTION_31 = 31;
	static final int TRANSACTION_32 = 32;
	static final int TRANSACTION_33 = 33;
	static final int TRANSACTION_34 = 34;
	static final int TRANSACTION_35 = 35;
	static final int TRANSACTION_36 = 36;
	static final int TRANSACTION_37 = 37;
	static final int TRANSACTION_38 = 38;
	static final int TRANSACTION_39 = 39;
	static final int TRANSACTION_40 = 40;
	static final int TRANSACTION_41 = 41;
	static final int TRANSACTION_42 = 42;
	static final int  TRANSACTION_43 = 43;
	static final int  TRANSACTION_44 = 44;
	static final int TRANSACTION_45 = 45;
	static final int TRANSACTION_46 = 46;
	static final int TRANSACTION_47 = 47;
	static final int TRANSACTION_48 = 48;
	static final int TRANSACTION_49 = 49;
	static final int TRANSACTION_50 = 50;
	static final int TRANSACTION_51 = 51;
	static final int TRANSACTION_1 = 1;
	static final int TRANSACTION_2 = 2;
	static final int TRANSACTION_3 = 3;
	static final int TRANSACTION_4 = 4;
	static final int TRANSACTION_5 = 5;
	static final int TRANSACTION_6 = 6;
	static final int TRANSACTION_7 = 7;
	static final int TRANSACTION_8 = 8;
	static final int TRANSACTION_9 = 9;
	static final int TRANSACTION_10 = 10;
	static final int TRANSACTION_11 = 11;
	static final int TRANSACTION_12 = 12;
	static final int TRANSACTION_13 = 13;
	static final int TRANSACTION_14 = 14;
	static final int TRANSACTION_15 = 15;
	static final int TRANSACTION_16 = 16;
	static final int TRANSACTION_17 = 17;
	static final int TRANSACTION_18 = 18;
	static final int TRANSACTION_19 = 19;
	static final int TRANSACTION_20 = 20;
	static final int TRANSACTION_21 = 21;
	static final int TRANSACTION_22 = 22;
	static final int TRANSACTION_23 = 23;
	static final int TRANSACTION_24 = 24;
	static final int TRANSACTION_25 = 25;

	public RalvinixDataStub() {
		// Registers this object under DESCRIPTOR, so that queryLocalInterface in the same process
		// finds it and asInterface can skip the proxy.
		this.attachInterface(this,DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder. Otherwise it returns the local implementation when it lives
	 * in this process, or a proxy that sends each call across the binder.
	 */
	public static ISettingsService asInterface(IBinder obj) {
		if (obj == null)
			return null;
		IInterface local = obj.queryLocalInterface(DESCRIPTOR);
		// The instanceof test keeps a local object registered under the same descriptor, but not
		// implementing ISettingsService, from being cast. That object gets the proxy instead.
		return (local != null && (local instanceof ISettingsService))
		? (ISettingsService) local : new RalvinixDataProxy(obj);
	}

	/* (non-Javadoc)
	 * @see android.os.IInterface#asBinder()
	 */
	@Override
	public IBinder asBinder() {
		// The stub is its own binder, so the object handed to other processes is the same object
		// that receives onTransact.
		return this;
	}

	/**
	 * Argument reads and reply writes in each case must keep the same order and types as the proxy
	 * uses. One mismatched readInt or readString shifts every later value. Getters write the
	 * no-exception marker and then one value; setters read one value and write only the marker.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case 1: // getNumberLowerC()
			// Every case checks the token before reading any argument. Without it, a parcel built
			// for some other interface would be read as this one's arguments.
			data.enforceInterface(DESCRIPTOR);
			// If the implementation throws, writeNoException is never reached, so the reply
			// carries no success marker.
			int result1 = getNumberLowerC();
			reply.writeNoException();
			reply.writeInt(result1);
			break;

		case 2: // setNumberLowerA()
			data.enforceInterface(DESCRIPTOR);
			// The argument is read inline, so the incoming int is consumed only after the token
			// check has passed.
			setNumberLowerA(data.readInt());
			reply.writeNoException();
			break;

		case 3:
			data.enforceInterface(DESCRIPTOR);
			String result3 = getTextLowerD();
			reply.writeNoException();
			reply.writeString(result3);
			break;

		case 4:
			data.enforceInterface(DESCRIPTOR);
			// The setter runs before the reply is written, so writeNoException is sent only after
			// setTextLowerA returns normally.
			setTextLowerA(data.readString());reply.writeNoException();
			break;
		case 5: // getTextLowerE()
			data.enforceInterface(DESCRIPTOR);
			String result5 = getTextLowerE();
			reply.writeNoException();
			reply.writeString(result5);
			break;

		case 6: // setTextLowerB()
			data.enforceInterface(DESCRIPTOR);
			// Whatever readString yields, including null, is passed on unchanged. Any null
			// handling is left to the setter.
			setTextLowerB(data.readString());
			reply.writeNoException();
			break;

		case 7: //getTextLowerF()
			data.enforceInterface(DESCRIPTOR);
			String result7 = getTextLowerF();
			reply.writeNoException();
			reply.writeString(result7);
			break;

		case 8: //setTextLowerC()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerC(data.readString());
			reply.writeNoException();
			break;

		case 9: // getTextLowerG
			data.enforceInterface(DESCRIPTOR);
			String result9 = getTextLowerG();
			reply.writeNoException();
			reply.writeString(result9);
			break;

		case 10: //setTextLowerD
			data.enforceInterface(DESCRIPTOR);
			setTextLowerD(data.readString());
			reply.writeNoException();
			break;
		case 11: //getTextLowerH
			data.enforceInterface(DESCRIPTOR);
			String result11 = getTextLowerH();
			reply.writeNoException();
			reply.writeString(result11);
			break;
		case 12: //setTextLowerE
			data.enforceInterface(DESCRIPTOR);
			setTextLowerE(data.readString());
			reply.writeNoException();
			break;
		case 13: //getTextLowerI
			data.enforceInterface(DESCRIPTOR);
			String result13 = getTextLowerI();
			reply.writeNoException();
			reply.writeString(result13);
			break;
		case 14: //setTextLowerF
			data.enforceInterface(DESCRIPTOR);
			setTextLowerF(data.readString());
			reply.writeNoException();
			break;
		case 15: //getTextLowerJ()
			data.enforceInterface(DESCRIPTOR);
			String result15 = getTextLowerJ();
			reply.writeNoException();
			reply.writeString(result15);
			break;
		case 16: //setTextLowerG()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerG(data.readString());
			reply.writeNoException();
			break;
		case 17: //getTextLowerK()
			data.enforceInterface(DESCRIPTOR);
			String result17 = getTextLowerK();
			reply.writeNoException();
			reply.writeString(result17);
			break;
		case 18: //setTextLowerH()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerH(data.readString());
			reply.writeNoException();
			break;
		case 19: //getTextLowerL()
			data.enforceInterface(DESCRIPTOR);
			String result19 = getTextLowerL();
			reply.writeNoException();
			reply.writeString(result19);
			break;
		case 20: //setTextLowerI()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerI(data.readString());
			reply.writeNoException();
			break;
		case 21: //getTextLowerM()
			data.enforceInterface(DESCRIPTOR);
			String result21 = getTextLowerM();
			reply.writeNoException();
			reply.writeString(result21);
			break;
		case 22: //setTextLowerJ()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerJ(data.readString());
			reply.writeNoException();
			break;
		case 23: //getTextLowerN()
			data.enforceInterface(DESCRIPTOR);
			String result23 = getTextLowerN();
			reply.writeNoException();
			reply.writeString(result23);
			break;
		case 24: //setTextLowerK()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerK(data.readString());
			reply.writeNoException();
			break;
		case 25: //getTextLowerO()
			data.enforceInterface(DESCRIPTOR);
			String result25 = getTextLowerO();
			reply.writeNoException();
			reply.writeString(result25);
			break;
		case 26: //setTextLowerL()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerL(data.readString());
			reply.writeNoException();
			break;
		case 27: // getTextLowerP()
			data.enforceInterface(DESCRIPTOR);
			String result27 = getTextLowerP();
			reply.writeNoException();
			reply.writeString(result27);
			break;
		case 28: //setTextLowerM()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerM(data.readString());
			reply.writeNoException();
			break;
		case 29: //getTextLowerQ()
			data.enforceInterface(DESCRIPTOR);
			String result29 = getTextLowerQ();
			reply.writeNoException();
			reply.writeString(result29);
			break;
		case 30: //setTextLowerN()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerN(data.readString());
			reply.writeNoException();
			break;
		case 31: //getTextLowerR()
			data.enforceInterface(DESCRIPTOR);
			String result31 = getTextLowerR();
			reply.writeNoException();
			reply.writeString(result31);
			break;
		case 32: //setTextLowerO()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerO(data.readString());
			reply.writeNoException();
			break;
		case 33: //getTextLowerS()
			data.enforceInterface(DESCRIPTOR);
			String result33 = getTextLowerS();
			reply.writeNoException();
			reply.writeString(result33);
			break;
		case 34: //setTextLowerP()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerP(data.readString());
			reply.writeNoException();
			break;
		case 35: //getTextLowerT()
			data.enforceInterface(DESCRIPTOR);
			String result35 = getTextLowerT();
			reply.writeNoException();
			reply.writeString(result35);
			break;
		case 36: //setTextLowerQ()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerQ(data.readString());
			reply.writeNoException();
			break;
		case 37: //getTextLowerU()
			data.enforceInterface(DESCRIPTOR);
			String result37 = getTextLowerU();
			reply.writeNoException();
			reply.writeString(result37);
			break;
		case 38: //setTextLowerR()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerR(data.readString());
			reply.writeNoException();
			break;
		case 39: // getNumberLowerV()
			data.enforceInterface(DESCRIPTOR);
			int result39 = getNumberLowerV();
			reply.writeNoException();
			reply.writeInt(result39);
			break;
		case 40: // setNumberLowerB()
			data.enforceInterface(DESCRIPTOR);
			setNumberLowerB(data.readInt());
			reply.writeNoException();
			break;
		case 41: //getTextLowerW()
			data.enforceInterface(DESCRIPTOR);
			String result41 = getTextLowerW();
			reply.writeNoException();
			reply.writeString(result41);
			break;
		case 42: //setTextLowerS()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerS(data.readString());
			reply.writeNoException();
			break;
		case 43: //getTextLowerX()
			data.enforceInterface(DESCRIPTOR);
			String result43 = getTextLowerX();
			reply.writeNoException();
			reply.writeString(result43);
			break;
		// From here on the cases use the named constants, where earlier cases use bare literals.
		// Both compare the same int values.
		case TRANSACTION_44: //setTextLowerT()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerT(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_45: // getNumberLowerY()
			data.enforceInterface(DESCRIPTOR);
			int result45 = getNumberLowerY();
			reply.writeNoException();
			reply.writeInt(result45);
			break;
		case TRANSACTION_46: // setNumberLowerC()
			data.enforceInterface(DESCRIPTOR);
			setNumberLowerC(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_47: // getNumberLowerZ()
			data.enforceInterface(DESCRIPTOR);
			int result47 = getNumberLowerZ();
			reply.writeNoException();
			reply.writeInt(result47);
			break;
		case TRANSACTION_48: // setNumberLowerD()
			data.enforceInterface(DESCRIPTOR);
			setNumberLowerD(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_49: // getNumberA()
			data.enforceInterface(DESCRIPTOR);
			int result49 = getNumberA();
			reply.writeNoException();
			reply.writeInt(result49);
			break;
		case TRANSACTION_50: // setNumberLowerE()
			data.enforceInterface(DESCRIPTOR);
			setNumberLowerE(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_51: // getTextO()
			data.enforceInterface(DESCRIPTOR);
			String result51 = getTextO();
			reply.writeNoException();
			reply.writeString(result51);
			break;
		case TRANSACTION_52: // setTextE()
			data.enforceInterface(DESCRIPTOR);
			setTextE(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_53: // getTextP()
			data.enforceInterface(DESCRIPTOR);
			String result53 = getTextP();
			reply.writeNoException();
			reply.writeString(result53);
			break;
		case TRANSACTION_54: // setTextF()
			data.enforceInterface(DESCRIPTOR);
			setTextF(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_55: // getNumberB()
			data.enforceInterface(DESCRIPTOR);
			int result55 = getNumberB();
			reply.writeNoException();
			reply.writeInt(result55);
			break;
		case TRANSACTION_56: // setNumberLowerF()
			data.enforceInterface(DESCRIPTOR);
			setNumberLowerF(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_57: // getTextC()
			data.enforceInterface(DESCRIPTOR);
			String result57 = getTextC();
			reply.writeNoException();
			reply.writeString(result57);
			break;
		case TRANSACTION_58: // setTextLowerU()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerU(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_59: // getTextD()
			data.enforceInterface(DESCRIPTOR);
			String result59 = getTextD();
			reply.writeNoException();
			reply.writeString(result59);
			break;
		case TRANSACTION_60: // setTextLowerV()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerV(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_61: // getTextH()
			data.enforceInterface(DESCRIPTOR);
			String result61 = getTextH();
			reply.writeNoException();
			reply.writeString(result61);
			break;
		case TRANSACTION_62: // setTextLowerZ()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerZ(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_63: // getTextI()
			data.enforceInterface(DESCRIPTOR);
			String result63 = getTextI();
			reply.writeNoException();
			reply.writeString(result63);
			break;
		case TRANSACTION_64: // setTextA()
			data.enforceInterface(DESCRIPTOR);
			setTextA(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_65: // getTextE()
			data.enforceInterface(DESCRIPTOR);
			String result65 = getTextE();
			reply.writeNoException();
			reply.writeString(result65);
			break;
		case TRANSACTION_66: // setTextLowerW()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerW(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_67: // getTextF()
			data.enforceInterface(DESCRIPTOR);
			String result67 = getTextF();
			reply.writeNoException();
			reply.writeString(result67);
			break;
		case TRANSACTION_68: // setTextLowerX()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerX(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_69: // getTextG()
			data.enforceInterface(DESCRIPTOR);
			String result69 = getTextG();
			reply.writeNoException();
			reply.writeString(result69);
			break;
		case TRANSACTION_70: // setTextLowerY()
			data.enforceInterface(DESCRIPTOR);
			setTextLowerY(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_71: //getNumberJ()
			data.enforceInterface(DESCRIPTOR);
			int result71 = getNumberJ();
			reply.writeNoException();
			reply.writeInt(result71);
			break;
		case TRANSACTION_72: // setNumberLowerG()
			data.enforceInterface(DESCRIPTOR);
			setNumberLowerG(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_73: // getNumberK()
			data.enforceInterface(DESCRIPTOR);
			int result73 = getNumberK();
			reply.writeNoException();
			reply.writeInt(result73);
			break;
		case TRANSACTION_74: // setNumberLowerH()
			data.enforceInterface(DESCRIPTOR);
			setNumberLowerH(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_75: // getTextL()
			data.enforceInterface(DESCRIPTOR);
			String result75 = getTextL();
			reply.writeNoException();
			reply.writeString(result75);
			break;
		case TRANSACTION_76: // setTextB()
			data.enforceInterface(DESCRIPTOR);
			setTextB(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_77: // getTextM()
			data.enforceInterface(DESCRIPTOR);
			String result77 = getTextM();
			reply.writeNoException();
			reply.writeString(result77);
			break;
		case TRANSACTION_78: // setTextC()
			data.enforceInterface(DESCRIPTOR);
			setTextC(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_79: // getTextN()
			data.enforceInterface(DESCRIPTOR);
			String result79 = getTextN();
			reply.writeNoException();
			reply.writeString(result79);
			break;
		case TRANSACTION_80: // setTextD()
			data.enforceInterface(DESCRIPTOR);
			setTextD(data.readString());
			reply.writeNoException();
			break;
		// Framework query for the descriptor. The caller sends no interface token here, so this
		// case skips enforceInterface and replies with the bare string.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;
		default:
			// Other system codes go to Binder's own handling. A code it does not know makes
			// onTransact return false, which tells the caller the transaction was not handled.
			return super.onTransact(code, data, reply, flags);
		}
		// Every case that breaks out of the switch reports the transaction as handled.
		return true;
	}
}
