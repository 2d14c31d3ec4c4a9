package com.jalreto.mcclient.call;

/**
 * Listener that SipStackHelper reports call events to (set with setCallListener2).
 */
public interface CallListener {

    /** The peer's re-INVITE put the call on hold (sendonly or inactive SDP). */
    void onCallHeld();

    /** The peer's re-INVITE took the call off hold (sendrecv again after receive-only media). */
    void onCallResumed();
}
