package com.jalreto.mcclient.service;

import com.jalreto.mcclient.call.CallListener;
import com.jalreto.mcclient.sip.SipCallListener;

/**
 * Takes the Call state machine's and the SIP stack helper's reports for the service. An answered
 * outgoing call is reported to the clients as state 10 (the in-call screen switches to the call)
 * and taken as the call being up; an outgoing call the peer rejected is over; the peer's hold and
 * resume re-INVITEs show the call held or active again. The other reports come from paths that
 * end the call in the service themselves (hangUp, rejectCall, CallManager.onByeReceived and
 * onCancelReceived).
 */
final class SipCallEvents implements SipCallListener, CallListener {

    final SipService service;

    SipCallEvents(SipService service) {
        this.service = service;
    }

    @Override
    public void onCallAccepted() {
        SipService.fireStateChanged(10, "");
        service.onCallAccepted();
    }

    @Override
    public void onCallRejected() {
        service.onCallEnded();
    }

    @Override
    public void onOutgoingCallCancelled() {
        // the user's red key: hangUp ends the call in the service
    }

    @Override
    public void onCallEndedByPeer() {
        // CallManager.onByeReceived ends the call in the service
    }

    @Override
    public void onCallEndedByUser() {
        // hangUp ends the call in the service
    }

    @Override
    public void onIncomingCallCancelled() {
        // CallManager.onCancelReceived ends the call in the service
    }

    @Override
    public void onIncomingCallDeclined() {
        // rejectCall ends the call in the service
    }

    @Override
    public void onCallHeld() {
        service.onCallHeld();
    }

    @Override
    public void onCallResumed() {
        service.onCallResumed();
    }
}
