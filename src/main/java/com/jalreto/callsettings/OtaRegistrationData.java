package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the OTA registration section: the token is the OTA URL. Any method may throw
 * RemoteException when called through OtaRegistrationProxy.
 */
public interface OtaRegistrationData extends IInterface {
    void setToken(String url) throws RemoteException;
    String getToken() throws RemoteException;
}
