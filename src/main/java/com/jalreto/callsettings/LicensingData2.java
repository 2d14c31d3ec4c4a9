package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the License section: read access to the licence values of the config file.
 * Any method may throw RemoteException when called through LicensingDataProxy.
 */
public interface LicensingData2 extends IInterface {
    String getLicenseKey() throws RemoteException;
    int getServerBasedLicensing() throws RemoteException;
    String getHttpsPort() throws RemoteException;
    long getExpire() throws RemoteException;
}
