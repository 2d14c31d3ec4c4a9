package com.jalreto.mcclient.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.model.CallStateSnapshot;

/**
 * Callbacks of the SIP service to its clients, registered through
 * {@link ISipService#registerCallback(ServiceCallback)}.
 */
public interface ServiceCallback extends IInterface {
    /** The registration or call state changed; states as sent by SipService.fireStateChanged. */
    public void onStateChanged(int newState, String reason) throws RemoteException;

    /** A new call state snapshot is available. */
    public void onStatusChanged(CallStateSnapshot snapshot) throws RemoteException;

    /** Settings were saved; true when they could not be written to external storage. */
    public void onSaveResult(boolean failed) throws RemoteException;

    /** A text message from the service, such as the type of the call being made. */
    public void onMessage(String message) throws RemoteException;

    /** The settings were saved and applied. */
    public void onSettingsSaved() throws RemoteException;

    /** The trial licence has expired; the client asks for activation. */
    public void onSmsReceived() throws RemoteException;
}
