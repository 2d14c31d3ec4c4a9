package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the mode preferences section. The names are those of the wire interface;
 * ModePreferences documents which mode each of them reads or writes. Any method may throw
 * RemoteException when called through ModePreferencesProxy.
 */
public interface MiscDataService extends IInterface {
    void setSlot(int order) throws RemoteException;
    void setLevel(int mode) throws RemoteException;
    void setMode(int isOperatorSupported) throws RemoteException;
    void setFlag(int flag) throws RemoteException;
    void setPriority(int flag) throws RemoteException;
    int getCount() throws RemoteException;
    int getIndex() throws RemoteException;
    int getStatus() throws RemoteException;
    int getLimit() throws RemoteException;
    int getVersion() throws RemoteException;
}
