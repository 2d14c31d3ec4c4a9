package com.jalreto.callsettings;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the user profile section. The names are those of the wire interface;
 * UserProfile documents which profile value each of them reads or writes. Any method may throw
 * RemoteException when called through UserProfileDataProxy.
 */
public interface UserProfileData extends IInterface {
    void setAge(int age) throws RemoteException;
    void setName(String name) throws RemoteException;
    void setGender(int gender) throws RemoteException;
    void setEmail(String email) throws RemoteException;
    String getUserId() throws RemoteException;
    void setUserId(String userId) throws RemoteException;
    String getUsername() throws RemoteException;
    int getAge() throws RemoteException;
    int getGender() throws RemoteException;
    String getAddress() throws RemoteException;
}
