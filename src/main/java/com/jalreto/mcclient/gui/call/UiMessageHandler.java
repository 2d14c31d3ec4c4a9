package com.jalreto.mcclient.gui.call;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.jalreto.mcclient.gui.features.FeaturesMenuHelper;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.model.CallStateSnapshot;

/**
 * Runs the service events that ServiceCallbackHandler posts on the main thread and redraws the
 * call card from them.
 */
final class UiMessageHandler extends Handler {

    /** arg1 is the service state code. */
    static final int MSG_STATE_CHANGED = 1;

    /** obj is the CallStateSnapshot. */
    static final int MSG_STATUS_CHANGED = 2;

    private static final String TAG = "UiMessageHandler";

    final CallCard card;

    UiMessageHandler(CallCard card) {
        super(Looper.getMainLooper());
        this.card = card;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_STATE_CHANGED:
            // Kept so that onSaveInstanceState stores the last state and a recreated card replays
            // it.
            CallCard.currentSipState = msg.arg1;
            card.updateViewFromSipState(msg.arg1);
            break;
        case MSG_STATUS_CHANGED:
            CallStateSnapshot snapshot = (CallStateSnapshot) msg.obj;
            if (snapshot != null) {
                // The in-call features are filtered by the numbers of active and held calls.
                try {
                    FeaturesMenuHelper.setCallCounts(snapshot.getActiveCalls().size(),
                            snapshot.getOnHoldCalls().size());
                } catch (RemoteException e) {
                    FileLogger.logException(e);
                }
            }
            card.updateFromCallStatus(snapshot);
            break;
        default:
            FileLogger.logWarning(TAG, "unknown message " + msg.what);
            break;
        }
    }
}
