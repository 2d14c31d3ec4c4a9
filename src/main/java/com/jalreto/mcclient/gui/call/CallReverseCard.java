/*
 * A call card for call-reverse requests. An intent with the reverse-request action shows the
 * incoming-call state, and the parent handles every other action. On service connection with no
 * active call, the card pushes state 11 through sipCallback. The accept path (the openDatePicker
 * override) closes the card and dials the configured call-reverse number. The reject path
 * (openTimePicker) rejects through SipService and then closes.
 */
package com.jalreto.mcclient.gui.call;

import android.content.Intent;
import android.os.RemoteException;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

public class CallReverseCard extends CallCard {

    private static final String   TAG       = "CallReverseCard";

    @Override
    protected final void updateViewFromIntent(Intent intent) {
        // An intent with no action is ignored completely, and it is not passed to the parent
        // either.
        if (intent.getAction() != null) {
            StringUtils.log(TAG, "updateViewFromCallIntent new state: " + intent.getAction().toString(), LogLevel.DEBUG);

            if ("com.jalreto.mcclient.service.CALL_REVERSE_REQUEST_RECEIVED".equals(intent.getAction())) {
                setViewState(CallState.INCOMING_CALL);
            } else {
                super.updateViewFromIntent(intent);
            }
        }
    }

    @Override
    public final void onConnected() {
        // check if we are already in a call
        try {
            // If the call manager throws RemoteException, it is logged and no state change
            // happens.
            if (!SipService.getCallManager().isInCall()) {
                StringUtils.log(TAG, "onBind(): not in call, changing state to RINGING", LogLevel.DEBUG);
                sipCallback.onStateChanged(11, "");
            } else {
                super.onConnected();
            }
        } catch (RemoteException e) {
            StringUtils.logException(TAG, "Exception in onBind(): ", e);
        }
    }

    @Override
    protected final void openDatePicker() {
        StringUtils.log(TAG, "acceptButton pressed.", LogLevel.DEBUG);
        StringUtils.log(TAG, "close the call reverse card", LogLevel.DEBUG);
        
        // finish() only schedules the activity to close, so the call below is still placed after
        // it.
        finish();
        StringUtils.getLogger().debug("mark 2");

        String originalCallerNumber = callerNumber;
        String originalCallerName = callerName;

        SipService sipService = SipService.getInstance();
        sipService.makeCall(Settings2.getCallReverseNumber(), false, true);
        // The caller fields are reloaded from the text views after the call has been placed.
        callerName = callerNameText.getText().toString();
        callerNumber = callerNumberText.getText().toString();
        
        viewState  = CallState.UNKNOWN;
    }

    @Override
    protected final void openTimePicker() {
        StringUtils.log(TAG, "rejectButton pressed.", LogLevel.DEBUG);

        String originalCallerNumber = callerNumber;
        String originalCallerName = callerName;

        // reject the call
        SipService sipService = SipService.getInstance();
        // The call is rejected while the card still exists, and the card is closed afterwards.
        sipService.rejectCall();

        StringUtils.log(TAG, "close the call reverse card", LogLevel.DEBUG);
        finish();
        StringUtils.getLogger().debug("mark 2");
    }

}
