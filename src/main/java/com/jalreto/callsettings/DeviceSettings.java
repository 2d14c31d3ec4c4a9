package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the proxy registration section. The names are those of the wire interface;
 * ProxyRegistration documents which registration value each of them reads or writes. Any method
 * may throw RemoteException when called through ProxyRegistrationDataProxy.
 */
public interface DeviceSettings extends IInterface {
    void setLevel(int duration) throws RemoteException;
    void setKey(String realm) throws RemoteException;
    void putInt(String key, int port) throws RemoteException;
    void setEnabled(boolean shouldbeEnabled) throws RemoteException;
    void setName(String name) throws RemoteException;
    void setActive(boolean onReg) throws RemoteException;
    String getLabel() throws RemoteException;
    boolean isEnabled() throws RemoteException;
    boolean isActive() throws RemoteException;
    int getCount() throws RemoteException;
}
