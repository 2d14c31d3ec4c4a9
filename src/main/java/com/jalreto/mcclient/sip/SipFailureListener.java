package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipTimeoutListener;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;

/**
 * Listener for the answers to an outgoing INVITE. The stack's response and timeout callbacks are
 * handed on to notifyResponse2 and onInviteTimeout.
 */
public interface SipFailureListener extends SipResponseListener, SipTimeoutListener {

	/**
	 * A failure detected before any request went out.
	 */
	void onStatusFailure(int status);

	/**
	 * An answer to the INVITE arrived.
	 */
	void notifyResponse2(SipInvite response);

	/**
	 * No final answer to the INVITE arrived.
	 */
	void onInviteTimeout(TimeoutEvent msg);

	/**
	 * The INVITE could not be sent; reason says why.
	 */
	void onReasonFailure(String reason);

	@Override
	default void notifyResponse(SipInvite response) {
		notifyResponse2(response);
	}

	@Override
	default void notifyTimeout(TimeoutEvent event) {
		onInviteTimeout(event);
	}
}
