package com.jalreto.mcclient.sip;

/**
 * Told by the Call state machine how a call ended or was answered. Call invokes these after it has
 * switched to the next state.
 */
public interface SipCallListener {

	void onCallEndedByPeer();

	void onCallEndedByUser();

	void onCallRejected();

	void onCallAccepted();

	void onOutgoingCallCancelled();

	void onIncomingCallCancelled();

	void onIncomingCallDeclined();
}
