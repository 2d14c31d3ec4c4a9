/*
 * Declares ten string slots, each with a getter and a setter, for the Binder interface carried by
 * FMCNumbersOptionsStub and FMCNumbersOptionsProxy.
 */
package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException, because a caller may hold a proxy to another process
 * rather than the local object.
 */
public interface IFMCNumbersOptions extends IInterface {
    void setNumber1(String value) throws RemoteException;
    void setNumber2(String value) throws RemoteException;
    String getNumber1() throws RemoteException;
    void setNumber3(String value) throws RemoteException;
    String getNumber2() throws RemoteException;
    void setNumber4(String value) throws RemoteException;
    String getNumber3() throws RemoteException;
    void setNumber5(String value) throws RemoteException;
    String getNumber4() throws RemoteException;
    void setNumber6(String value) throws RemoteException;
    String getNumber5() throws RemoteException;
    void setNumber7(String value) throws RemoteException;
    String getNumber6() throws RemoteException;
    void setNumber8(String value) throws RemoteException;
    String getNumber7() throws RemoteException;
    void setNumber9(String value) throws RemoteException;
    String getNumber8() throws RemoteException;
    void setNumber10(String value) throws RemoteException;
    String getNumber9() throws RemoteException;
    String getNumber10() throws RemoteException;
}
