package com.jalreto.mcclient.service.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.alert.Alert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The call state the service hands to its callbacks and to ISipService.getAccount(): the active
 * and held calls, pending alerts (such as call waiting) and a status text ("Hold" while the call
 * is held). It is sent through the binder as a local binder object.
 */
public class CallStateSnapshot extends Binder implements IInterface {

    static final String DESCRIPTOR = "com.jalreto.mcclient.service.model.CallStateSnapshot";

    private final List<CallInfo> activeCalls;
    private final List<CallInfo> onHoldCalls;
    private final List<Alert> alerts;
    private final String status;

    public CallStateSnapshot(List<CallInfo> activeCalls, List<CallInfo> onHoldCalls,
            List<Alert> alerts, String status) {
        attachInterface(this, DESCRIPTOR);
        this.activeCalls = Collections.unmodifiableList(new ArrayList<CallInfo>(activeCalls));
        this.onHoldCalls = Collections.unmodifiableList(new ArrayList<CallInfo>(onHoldCalls));
        this.alerts = Collections.unmodifiableList(new ArrayList<Alert>(alerts));
        this.status = status;
    }

    /**
     * Returns the snapshot a binder stands for, or null when it is none (or null).
     */
    public static CallStateSnapshot asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface i = obj.queryLocalInterface(DESCRIPTOR);
        return (i instanceof CallStateSnapshot) ? (CallStateSnapshot) i : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public List<CallInfo> getActiveCalls() throws RemoteException {
        return activeCalls;
    }

    public List<CallInfo> getOnHoldCalls() throws RemoteException {
        return onHoldCalls;
    }

    public List<Alert> getAlerts() throws RemoteException {
        return alerts;
    }

    public String getStatus() throws RemoteException {
        return status;
    }

    @Override
    public String toString() {
        return "CallStateSnapshot[status=" + status + ", active=" + activeCalls + ", onHold="
                + onHoldCalls + ", alerts=" + alerts + "]";
    }
}
