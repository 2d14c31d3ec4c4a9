/*
 * Fans ServiceCallback events out to listeners kept in an Android RemoteCallbackList. Each event
 * method is synchronized and first logs the event through FileLogger.logInfo. It then calls
 * acquireBroadcast, which takes the one-permit fair semaphore and calls beginBroadcast to get the
 * listener count. Next it calls each listener by index, then calls releaseBroadcast, which runs
 * finishBroadcast and frees the permit. A RemoteCallbackList allows only one broadcast at a time,
 * and this pairing keeps each begin matched by a finish before the next begins. A RemoteException
 * from one listener is logged and the loop moves on.
 */
package com.jalreto.mcclient.service;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.jalreto.mcclient.service.model.CallStateSnapshot;

import java.util.concurrent.Semaphore;

/**
 * A Service Callback listener. Delegates all incoming callbacks to zero or more
 * registered listeners.
 */
public final class RemoteListenerBroadcaster implements ServiceCallback {

    static final String TAG = "SipServiceRemoteListeners";
    /**
     * The system-provided list of all listeners.
     */
    private RemoteCallbackList listeners = new RemoteCallbackList();
    /**
     * One permit, fair ordering: waiting broadcasts get it in arrival order. It is released by
     * releaseBroadcast and by shutdown.
     */
    private final Semaphore broadcastLock = new Semaphore(1, true);

    @Override
    public final IBinder asBinder() {
        return null;
    }

    public final void addListener(ServiceCallback listener) {
        Log.d(TAG, "listener registered: " + listener);
        // RemoteCallbackList does not add an already registered listener again, unlike
        // ListenerBroadcaster; the boolean result of register is not checked.
        listeners.register(listener);
    }

    public final void removeListener(ServiceCallback listener) {
        Log.d(TAG, "listener unregistered: " + listener);
        listeners.unregister(listener);
    }

    private int acquireBroadcast() {
        try {
            FileLogger.logDebug(TAG, "beginBroadcast(): trying to begin broadcast...");
            broadcastLock.acquire();
        } catch (InterruptedException e) {
            FileLogger.logError(TAG, "beginBroadcast(): thread has been interrupted while waiting to begin broadcast");
        }
        FileLogger.logDebug(TAG, "beginBroadcast(): beginning broadcast now");
        // Returns how many listeners this broadcast sees; getBroadcastItem is valid only for
        // indexes 0 to that count minus one until finishBroadcast.
        return listeners.beginBroadcast();
    }

    private void releaseBroadcast() {
        // finishBroadcast must run before the permit is freed, so the next acquireBroadcast cannot
        // call beginBroadcast while this one is still open.
        listeners.finishBroadcast();
        FileLogger.logDebug(TAG, "finishBroadcast(): broadcast finished");
        broadcastLock.release();
    }

    public final void shutdown() {
        // kill unregisters every callback, and later register calls on the list fail. The released
        // permit lets a thread waiting in acquireBroadcast continue.
        listeners.kill();
        broadcastLock.release();
    }

    @Override
    public final synchronized void onStateChanged(int newState, String status) {
        FileLogger.logInfo(TAG, " stateChanged(" + newState + ")");
        // With three registered listeners i is 3, and items 0, 1 and 2 are called in turn.
        final int i = acquireBroadcast();
        for (int j = 0; j < i; j++) {
            try {
                ((ServiceCallback) listeners.getBroadcastItem(j)).onStateChanged(newState, status);
            } catch (RemoteException ex) {
                FileLogger.logException(ex);
            }
        }

        releaseBroadcast();
    }

    @Override
    public final synchronized void onStatusChanged(CallStateSnapshot notificationList) {
        FileLogger.logInfo(TAG, "callStatusReceived()");
        final int i = acquireBroadcast();
        for (int j = 0; j < i; j++) {
            try {
                ((ServiceCallback) listeners.getBroadcastItem(j)).onStatusChanged(notificationList);
            } catch (RemoteException ex) {
                FileLogger.logException(ex);
            }
        }
        releaseBroadcast();
    }

    @Override
    public final synchronized void onSaveResult(boolean failed) {
        FileLogger.logInfo(TAG, " configWriteFailed()");
        final int i = acquireBroadcast();
        for (int j = 0; j < i; j++) {
            try {
                ((ServiceCallback) listeners.getBroadcastItem(j)).onSaveResult(failed);
            } catch (RemoteException ex) {
                FileLogger.logException(ex);
            }
        }
        releaseBroadcast();
    }

    @Override
    public final synchronized void onMessage(String featureName) {
        FileLogger.logInfo(TAG, " featureApplied(" + featureName + ")");
        final int i = acquireBroadcast();
        for (int j = 0; j < i; j++) {
            try {
                ((ServiceCallback) listeners.getBroadcastItem(j)).onMessage(featureName);
            } catch (RemoteException ex) {
                FileLogger.logException(ex);
            }
        }
        releaseBroadcast();
    }

    @Override
    public final synchronized void onSettingsSaved() {
        FileLogger.logInfo(TAG, " configChanged()");
        final int i = acquireBroadcast();
        for (int j = 0; j < i; j++) {
            try {
                ((ServiceCallback) listeners.getBroadcastItem(j)).onSettingsSaved();
            } catch (RemoteException ex) {
                FileLogger.logException(ex);
            }
        }
        releaseBroadcast();

    }

    @Override
    public final synchronized void onSmsReceived() {
        FileLogger.logInfo(TAG, " trialLicenseExpired()");
        final int i = acquireBroadcast();
        for (int j = 0; j < i; j++) {
            try {
                ((ServiceCallback) listeners.getBroadcastItem(j)).onSmsReceived();
            } catch (RemoteException ex) {
                FileLogger.logException(ex);
            }
        }
        releaseBroadcast();
    }
}
