package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the Misc section. The names are those of the wire interface; MiscSettings2
 * documents which setting each of them reads or writes. Any method may throw RemoteException when
 * called through MiscDataProxy.
 */
public interface MiscData extends IInterface {
    void setFirmwareVersion(String v) throws RemoteException;
    void setDeviceId(String v) throws RemoteException;
    void setCarrierName(String v) throws RemoteException;
    void setRegion(String v) throws RemoteException;
    void setModel(String v) throws RemoteException;
    void setBatteryLevel(int v) throws RemoteException;
    void setPriority(int v) throws RemoteException;
    void setRetryCount(int v) throws RemoteException;
    String getFirmwareVersion() throws RemoteException;
    String getDeviceId() throws RemoteException;
    String getCarrierName() throws RemoteException;
    String getRegion() throws RemoteException;
    String getModel() throws RemoteException;
    int getBatteryLevel() throws RemoteException;
    int getPriority() throws RemoteException;
    int getRetryCount() throws RemoteException;
}
