package com.jalreto.mcclient.service.model;

import android.os.RemoteException;

/**
 * One call as the service reports it in a {@link CallStateSnapshot}: the other party's name
 * and number, and whether the call is still ringing.
 */
public final class CallInfo {

    private final String name;
    private final String number;
    private final boolean ringing;

    public CallInfo(String name, String number, boolean ringing) {
        this.name = name;
        this.number = number;
        this.ringing = ringing;
    }

    public final String getName() throws RemoteException {
        return name;
    }

    public final String getNumber() throws RemoteException {
        return number;
    }

    public final boolean isRinging() throws RemoteException {
        return ringing;
    }

    @Override
    public final String toString() {
        return "CallInfo[" + name + ", " + number + (ringing ? ", ringing" : "") + "]";
    }
}
