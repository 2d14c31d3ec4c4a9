package com.jalreto.mcclient.service;

import com.jalreto.util.PhoneNumberEntry;

/**
 * Keeps track of the SIP call the stack has set up: its peer and whether it still runs. The SIP
 * stack reports the outgoing INVITE, the accepted incoming call, and the BYE or CANCEL that ends
 * it.
 */
public final class CallManager {

    private PhoneNumberEntry peer;
    private boolean inCall = false;
    private boolean tryingToEstablish = false;

    /** An INVITE to the given party has been sent. */
    public final synchronized void onOutgoingCall(PhoneNumberEntry destination) {
        peer = destination;
        inCall = true;
    }

    /**
     * An incoming call was answered. Its peer is given, or null when the stack does not know it;
     * the caller reported when the call came in is then kept.
     */
    public final synchronized void setPeer(PhoneNumberEntry newPeer) {
        if (newPeer != null) {
            peer = newPeer;
        }
        inCall = true;
    }

    /** The peer hung up. */
    public final void onByeReceived() {
        SipService.getInstance().call.onPeerHungupCall();
        onCallEnded();
        SipService.getInstance().onCallEnded();
    }

    /** The peer cancelled its call before it was answered: the call was missed. */
    public final void onCancelReceived() {
        PhoneNumberEntry caller = getPeer();
        SipService.getInstance().call.onPeerCancelled();
        onCallEnded();
        if (caller != null) {
            SipService.getInstance().notifyMissedCall(caller.number, caller.label);
        }
        SipService.getInstance().onCallEnded();
    }

    /** Forgets the call; also used when this side ends it. */
    final synchronized void onCallEnded() {
        peer = null;
        inCall = false;
        tryingToEstablish = false;
    }

    /** @return the number of the current call's party, or "" */
    public final synchronized String getNumber() {
        return peer != null && peer.number != null ? peer.number : "";
    }

    /**
     * Marks that a call from the native dialer is being placed by the client while this call
     * exists.
     */
    public final synchronized void setTryingToEstablish(boolean trying) {
        tryingToEstablish = trying;
    }

    /** @return a native dialer call is being placed by the client */
    public final synchronized boolean isTryingToEstablish() {
        return tryingToEstablish;
    }

    public final synchronized boolean isInCall() {
        return inCall;
    }

    /** @return the party of the current call, or null */
    public final synchronized PhoneNumberEntry getPeer() {
        return peer;
    }
}
