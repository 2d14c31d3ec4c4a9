/*
 * Exposes a settings store over Android Binder IPC. The abstract stub takes transactions numbered
 * 1 to 80 and maps each one to a getter or setter of ISettingsService, which a concrete subclass
 * implements. Odd codes are getters whose result goes into the reply, and even codes are setters
 * whose single argument is read from the request. asInterface hands callers an ISettingsService:
 * the stub itself when it lives in the caller's process, otherwise a RalvinixDataProxy around the
 * binder. The constructor must register the descriptor before asInterface can find the local
 * object, and requests must use the same codes, token and argument types that onTransact reads.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RalvinixDataStub extends Binder implements
		ISettingsService {
	/**
	 * Interface token used in three places: the constructor registers it, asInterface looks it up,
	 * and every numbered case checks it against the token at the head of the request.
	 * INTERFACE_TRANSACTION also returns it. Changing it here alone makes enforceInterface reject
	 * every caller that still writes the old token.
	 */
	private static final String DESCRIPTOR = "com.jalreto.mcclient.gui.ralvinix.IRalvinixData";
	/**
	 * Each TRANSACTION_n holds the value n, so the non-numeric order of these declarations has no
	 * effect. Codes 1 to 80 lie in the range Binder leaves for user calls, which starts at
	 * IBinder.FIRST_CALL_TRANSACTION, equal to 1.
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
	/**
	 * Values must stay unique because onTransact uses them as case labels, and two equal labels
	 * would not compile. A new code does nothing until onTransact gets a case for it.
	 */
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

	/**
	 * attachInterface stores this object under DESCRIPTOR so queryLocalInterface can find it.
	 * Without it, asInterface in the same process would wrap this stub in a proxy, and calls would
	 * pay for parceling they do not need.
	 */
	public RalvinixDataStub() {
		this.attachInterface(this,DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder rather than throwing, so callers must check the result before
	 * use.
	 */
	public static ISettingsService asInterface(IBinder obj) {
		if (obj == null)
			return null;
		// queryLocalInterface returns the owner attached under DESCRIPTOR only when the binder
		// object belongs to this process; for a binder from another process it returns null.
		IInterface local = obj.queryLocalInterface(DESCRIPTOR);
		// A local hit is returned as is, so calls go straight to the implementation on the
		// caller's thread with no Parcel involved. Any other binder is wrapped in a
		// RalvinixDataProxy, and each such call creates a new wrapper.
		return (local != null && (local instanceof ISettingsService))
		? (ISettingsService) local : new RalvinixDataProxy(obj);
	}

	/* (non-Javadoc)
	 * @see android.os.IInterface#asBinder()
	 */
	@Override
	public IBinder asBinder() {
		// The stub is its own Binder, so the object passed to other processes and the
		// implementation are one instance.
		return this;
	}

	/**
	 * For remote callers this runs on the serving process's Binder threads, so the abstract
	 * getters and setters can be entered by several threads at once. Returning true tells the
	 * Binder layer the code was handled. flags is not read here; it is only passed on to super for
	 * unhandled codes.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// A getter and its setter always take adjacent codes, the getter odd and the setter even,
		// and both use the same value type. For example, 5 and 6 carry the PIN as a String, while
		// 1 and 2 carry an int.
		switch (code) {
		case 1: // getAutoLogin()
			// enforceInterface reads the token written at the front of the request and throws
			// SecurityException if it differs from DESCRIPTOR. It must come before any argument is
			// read, because the token sits ahead of the arguments in the parcel.
			data.enforceInterface(DESCRIPTOR);
			int result1 = getAutoLogin();
			// The no-exception header is written before the value because the reading side first
			// checks this header and then reads the result. Swapping the two writes would make the
			// reader take the int as the header.
			reply.writeNoException();
			// An int getter writes with writeInt, so the reader must use readInt; reading a String
			// here would misparse the reply.
			reply.writeInt(result1);
			break;

		case 2: // setAutoLogin()
			data.enforceInterface(DESCRIPTOR);
			// The argument is read before the setter runs, and nothing follows the header because
			// setters return no value.
			setAutoLogin(data.readInt());
			reply.writeNoException();
			break;

		// Code 3 has no label comment but follows the same getter shape, with code 4 as its String
		// setter.
		case 3:
			data.enforceInterface(DESCRIPTOR);
			String result3 = getUserCallNumber();
			reply.writeNoException();
			reply.writeString(result3);
			break;

		case 4:
			data.enforceInterface(DESCRIPTOR);
			// The setter runs before the reply is written, so writeNoException is sent only after
			// setUserCallNumber returns normally.
			setUserCallNumber(data.readString());reply.writeNoException();
			break;
		case 5: // getPin()
			data.enforceInterface(DESCRIPTOR);
			String result5 = getPin();
			reply.writeNoException();
			reply.writeString(result5);
			break;

		case 6: // setPin()
			data.enforceInterface(DESCRIPTOR);
			// Trace for code 6: the request holds the token and then one String, say "1234".
			// enforceInterface consumes the token, readString yields "1234", setPin receives it,
			// and the reply gets only the no-exception header before the method returns true.
			setPin(data.readString());
			reply.writeNoException();
			break;

		case 7: //getPbxDialingNumber()
			data.enforceInterface(DESCRIPTOR);
			String result7 = getPbxDialingNumber();
			reply.writeNoException();
			reply.writeString(result7);
			break;

		case 8: //setPbxDialingNumber()
			data.enforceInterface(DESCRIPTOR);
			setPbxDialingNumber(data.readString());
			reply.writeNoException();
			break;

		case 9: // getVoiceMailNumber
			data.enforceInterface(DESCRIPTOR);
			String result9 = getVoiceMailNumber();
			reply.writeNoException();
			reply.writeString(result9);
			break;

		case 10: //setVoiceMailNumber
			data.enforceInterface(DESCRIPTOR);
			setVoiceMailNumber(data.readString());
			reply.writeNoException();
			break;
		case 11: //getTakeNumber
			// Every String getter here writes its result with writeString, so a null from the
			// implementation is sent as a null string rather than causing a failure at this point.
			data.enforceInterface(DESCRIPTOR);
			String result11 = getTakeNumber();
			reply.writeNoException();
			reply.writeString(result11);
			break;
		case 12: //setTakeNumber
			data.enforceInterface(DESCRIPTOR);
			setTakeNumber(data.readString());
			reply.writeNoException();
			break;
		case 13: //getMwiClip
			data.enforceInterface(DESCRIPTOR);
			String result13 = getMwiClip();
			reply.writeNoException();
			reply.writeString(result13);
			break;
		case 14: //setMwiClip
			data.enforceInterface(DESCRIPTOR);
			setMwiClip(data.readString());
			reply.writeNoException();
			break;
		case 15: //getMtcNumber()
			data.enforceInterface(DESCRIPTOR);
			String result15 = getMtcNumber();
			reply.writeNoException();
			reply.writeString(result15);
			break;
		case 16: //setMtcNumber()
			data.enforceInterface(DESCRIPTOR);
			setMtcNumber(data.readString());
			reply.writeNoException();
			break;
		case 17: //getPbxExchangeBusinessCode()
			data.enforceInterface(DESCRIPTOR);
			String result17 = getPbxExchangeBusinessCode();
			reply.writeNoException();
			reply.writeString(result17);
			break;
		case 18: //setPbxExchangeBusinessCode()
			data.enforceInterface(DESCRIPTOR);
			setPbxExchangeBusinessCode(data.readString());
			reply.writeNoException();
			break;
		case 19: //getPbxInternationalAccessCode()
			data.enforceInterface(DESCRIPTOR);
			String result19 = getPbxInternationalAccessCode();
			reply.writeNoException();
			reply.writeString(result19);
			break;
		case 20: //setPbxInternationalAccessCode()
			data.enforceInterface(DESCRIPTOR);
			setPbxInternationalAccessCode(data.readString());
			reply.writeNoException();
			break;
		case 21: //getExtendedDtmf()
			data.enforceInterface(DESCRIPTOR);
			String result21 = getExtendedDtmf();
			reply.writeNoException();
			reply.writeString(result21);
			break;
		case 22: //setExtendedDtmf()
			data.enforceInterface(DESCRIPTOR);
			setExtendedDtmf(data.readString());
			reply.writeNoException();
			break;
		case 23: //getDtmfDelay()
			data.enforceInterface(DESCRIPTOR);
			String result23 = getDtmfDelay();
			reply.writeNoException();
			reply.writeString(result23);
			break;
		case 24: //setDtmfDelay()
			data.enforceInterface(DESCRIPTOR);
			setDtmfDelay(data.readString());
			reply.writeNoException();
			break;
		case 25: //getPbxVersion()
			data.enforceInterface(DESCRIPTOR);
			String result25 = getPbxVersion();
			reply.writeNoException();
			reply.writeString(result25);
			break;
		case 26: //setPbxVersion()
			data.enforceInterface(DESCRIPTOR);
			setPbxVersion(data.readString());
			reply.writeNoException();
			break;
		case 27: // getAlarmNumber()
			data.enforceInterface(DESCRIPTOR);
			String result27 = getAlarmNumber();
			reply.writeNoException();
			reply.writeString(result27);
			break;
		case 28: //setAlarmNumber()
			data.enforceInterface(DESCRIPTOR);
			setAlarmNumber(data.readString());
			reply.writeNoException();
			break;
		case 29: //getHideSettings()
			data.enforceInterface(DESCRIPTOR);
			String result29 = getHideSettings();
			reply.writeNoException();
			reply.writeString(result29);
			break;
		case 30: //setHideSettings()
			data.enforceInterface(DESCRIPTOR);
			setHideSettings(data.readString());
			reply.writeNoException();
			break;
		case 31: //getHideFeatures()
			data.enforceInterface(DESCRIPTOR);
			String result31 = getHideFeatures();
			reply.writeNoException();
			reply.writeString(result31);
			break;
		case 32: //setHideFeatures()
			data.enforceInterface(DESCRIPTOR);
			setHideFeatures(data.readString());
			reply.writeNoException();
			break;
		case 33: //getMinimumExternalNumberLength()
			data.enforceInterface(DESCRIPTOR);
			String result33 = getMinimumExternalNumberLength();
			reply.writeNoException();
			reply.writeString(result33);
			break;
		case 34: //setMinimumExternalNumberLength()
			data.enforceInterface(DESCRIPTOR);
			setMinimumExternalNumberLength(data.readString());
			reply.writeNoException();
			break;
		case 35: //getKeyboardAutoLockInterval()
			data.enforceInterface(DESCRIPTOR);
			String result35 = getKeyboardAutoLockInterval();
			reply.writeNoException();
			reply.writeString(result35);
			break;
		case 36: //setKeyboardAutoLockInterval()
			data.enforceInterface(DESCRIPTOR);
			setKeyboardAutoLockInterval(data.readString());
			reply.writeNoException();
			break;
		case 37: //getIdentificationNumber()
			data.enforceInterface(DESCRIPTOR);
			String result37 = getIdentificationNumber();
			reply.writeNoException();
			reply.writeString(result37);
			break;
		case 38: //setIdentificationNumber()
			data.enforceInterface(DESCRIPTOR);
			setIdentificationNumber(data.readString());
			reply.writeNoException();
			break;
		// This pair carries an int, not a String, like codes 1, 2, 45 to 50, 55, 56 and 71 to 74.
		// A request must write an int for code 40, or readInt takes the wrong bytes.
		case 39: // getDialMode()
			data.enforceInterface(DESCRIPTOR);
			int result39 = getDialMode();
			reply.writeNoException();
			reply.writeInt(result39);
			break;
		case 40: // setDialMode()
			data.enforceInterface(DESCRIPTOR);
			setDialMode(data.readInt());
			reply.writeNoException();
			break;
		case 41: //getFastForwardNumber()
			data.enforceInterface(DESCRIPTOR);
			String result41 = getFastForwardNumber();
			reply.writeNoException();
			reply.writeString(result41);
			break;
		case 42: //setFastForwardNumber()
			data.enforceInterface(DESCRIPTOR);
			setFastForwardNumber(data.readString());
			reply.writeNoException();
			break;
		case 43: //getSetAdditionalConfigToDefault()
			data.enforceInterface(DESCRIPTOR);
			String result43 = getSetAdditionalConfigToDefault();
			reply.writeNoException();
			reply.writeString(result43);
			break;
		// From here on the labels use the named constants instead of literals. Each constant
		// equals its number, so the dispatch is the same as if literals were used.
		case TRANSACTION_44: //setSetAdditionalConfigToDefault()
			data.enforceInterface(DESCRIPTOR);
			setSetAdditionalConfigToDefault(data.readString());
			reply.writeNoException();
			break;
		// The int pair for auto start follows the same read-then-call and header-then-value order
		// as the String pairs.
		case TRANSACTION_45: // getAutoStart()
			data.enforceInterface(DESCRIPTOR);
			int result45 = getAutoStart();
			reply.writeNoException();
			reply.writeInt(result45);
			break;
		case TRANSACTION_46: // setAutoStart()
			data.enforceInterface(DESCRIPTOR);
			setAutoStart(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_47: // getCustomizedFeature()
			data.enforceInterface(DESCRIPTOR);
			int result47 = getCustomizedFeature();
			reply.writeNoException();
			reply.writeInt(result47);
			break;
		case TRANSACTION_48: // setCustomizedFeature()
			data.enforceInterface(DESCRIPTOR);
			setCustomizedFeature(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_49: // getLcr()
			data.enforceInterface(DESCRIPTOR);
			int result49 = getLcr();
			reply.writeNoException();
			reply.writeInt(result49);
			break;
		case TRANSACTION_50: // setLcr()
			data.enforceInterface(DESCRIPTOR);
			setLcr(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_51: // getLcrDownloadSuccess()
			data.enforceInterface(DESCRIPTOR);
			String result51 = getLcrDownloadSuccess();
			reply.writeNoException();
			reply.writeString(result51);
			break;
		// Code 52 is the first case whose constant is declared at the top of the list, which shows
		// again that declaration order does not matter.
		case TRANSACTION_52: // setLcrDownloadSuccess()
			data.enforceInterface(DESCRIPTOR);
			setLcrDownloadSuccess(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_53: // getFeatureFileDownloadSuccess()
			data.enforceInterface(DESCRIPTOR);
			String result53 = getFeatureFileDownloadSuccess();
			reply.writeNoException();
			reply.writeString(result53);
			break;
		case TRANSACTION_54: // setFeatureFileDownloadSuccess()
			data.enforceInterface(DESCRIPTOR);
			setFeatureFileDownloadSuccess(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_55: // getOperatorSuppDialing()
			data.enforceInterface(DESCRIPTOR);
			int result55 = getOperatorSuppDialing();
			reply.writeNoException();
			reply.writeInt(result55);
			break;
		case TRANSACTION_56: // setOperatorSuppDialing()
			data.enforceInterface(DESCRIPTOR);
			setOperatorSuppDialing(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_57: // getCbServerHost()
			data.enforceInterface(DESCRIPTOR);
			String result57 = getCbServerHost();
			reply.writeNoException();
			reply.writeString(result57);
			break;
		case TRANSACTION_58: // setCbServerHost()
			data.enforceInterface(DESCRIPTOR);
			setCbServerHost(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_59: // getCbServerPort()
			data.enforceInterface(DESCRIPTOR);
			String result59 = getCbServerPort();
			reply.writeNoException();
			reply.writeString(result59);
			break;
		case TRANSACTION_60: // setCbServerPort()
			data.enforceInterface(DESCRIPTOR);
			setCbServerPort(data.readString());
			reply.writeNoException();
			break;
		// Host and port settings for this server are both carried as Strings, so the port is not
		// checked or converted to a number at this layer.
		case TRANSACTION_61: // getLcrServerHost()
			data.enforceInterface(DESCRIPTOR);
			String result61 = getLcrServerHost();
			reply.writeNoException();
			reply.writeString(result61);
			break;
		case TRANSACTION_62: // setLcrServerHost()
			data.enforceInterface(DESCRIPTOR);
			setLcrServerHost(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_63: // getLcrServerPort()
			data.enforceInterface(DESCRIPTOR);
			String result63 = getLcrServerPort();
			reply.writeNoException();
			reply.writeString(result63);
			break;
		case TRANSACTION_64: // setLcrServerPort()
			data.enforceInterface(DESCRIPTOR);
			setLcrServerPort(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_65: // getCallingNumber()
			data.enforceInterface(DESCRIPTOR);
			String result65 = getCallingNumber();
			reply.writeNoException();
			reply.writeString(result65);
			break;
		case TRANSACTION_66: // setCallingNumber()
			data.enforceInterface(DESCRIPTOR);
			setCallingNumber(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_67: // getEcnNumber()
			data.enforceInterface(DESCRIPTOR);
			String result67 = getEcnNumber();
			reply.writeNoException();
			reply.writeString(result67);
			break;
		case TRANSACTION_68: // setEcnNumber()
			data.enforceInterface(DESCRIPTOR);
			setEcnNumber(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_69: // getLcrDownloadInterval()
			data.enforceInterface(DESCRIPTOR);
			String result69 = getLcrDownloadInterval();
			reply.writeNoException();
			reply.writeString(result69);
			break;
		case TRANSACTION_70: // setLcrDownloadInterval()
			data.enforceInterface(DESCRIPTOR);
			setLcrDownloadInterval(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_71: //getTravelSim()
			data.enforceInterface(DESCRIPTOR);
			int result71 = getTravelSim();
			reply.writeNoException();
			reply.writeInt(result71);
			break;
		case TRANSACTION_72: // setTravelSim()
			data.enforceInterface(DESCRIPTOR);
			setTravelSim(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_73: // getDownload()
			data.enforceInterface(DESCRIPTOR);
			int result73 = getDownload();
			reply.writeNoException();
			reply.writeInt(result73);
			break;
		case TRANSACTION_74: // setDownload()
			data.enforceInterface(DESCRIPTOR);
			setDownload(data.readInt());
			reply.writeNoException();
			break;
		case TRANSACTION_75: // getConfigurationUrl()
			data.enforceInterface(DESCRIPTOR);
			String result75 = getConfigurationUrl();
			reply.writeNoException();
			reply.writeString(result75);
			break;
		case TRANSACTION_76: // setConfigurationUrl()
			data.enforceInterface(DESCRIPTOR);
			setConfigurationUrl(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_77: // getInternalExtensionLength()
			data.enforceInterface(DESCRIPTOR);
			String result77 = getInternalExtensionLength();
			reply.writeNoException();
			reply.writeString(result77);
			break;
		case TRANSACTION_78: // setInternalExtensionLength()
			data.enforceInterface(DESCRIPTOR);
			setInternalExtensionLength(data.readString());
			reply.writeNoException();
			break;
		case TRANSACTION_79: // getTerminationCharacter()
			data.enforceInterface(DESCRIPTOR);
			String result79 = getTerminationCharacter();
			reply.writeNoException();
			reply.writeString(result79);
			break;
		// Code 80 is the highest handled code; a request with code 81 skips all cases and reaches
		// default.
		case TRANSACTION_80: // setTerminationCharacter()
			data.enforceInterface(DESCRIPTOR);
			setTerminationCharacter(data.readString());
			reply.writeNoException();
			break;
		// Binder sends this reserved code when it asks which interface a binder implements. The
		// request carries no token, so there is no enforceInterface call here, and the reply holds
		// only the descriptor string with no exception header.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;
		default:
			// Binder's base handler deals with its other reserved codes and returns false for
			// codes it does not know. That false reaches the caller instead of the true returned
			// below.
			return super.onTransact(code, data, reply, flags);
		}
		// Every handled case breaks out of the switch to here, so each one reports success even
		// when the implementation left the value unchanged.
		return true;
	}
}
