package com.jalreto.mcclient.gui.call;

/**
 * States of the in-call screen. Not the SIP call state (sip.CallState): CallCard derives these
 * from the service's state codes, its call intents and the call status snapshots.
 */
public enum CallState {
    UNKNOWN,
    NO_NETWORK_CONNECTION,
    IN_CALL,
    END_CALL,
    /**
     * Passes through setViewState only: it restores the state from before the handover.
     */
    END_CALL_HANDOVER,
    DIALING,
    INCOMING_CALL,
    ON_HOLD,
    CALLBACK
}
