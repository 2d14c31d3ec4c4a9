/*
 * Handles the reply to a HOLD request. The connection's receive is called first, then the status
 * code is read: a 200 stops RTP and sends an ACK, while any other code is only logged at level 3.
 * A timeout is only logged as well.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipTimeoutListener;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;
import com.jalreto.util.StringUtils;

import java.io.IOException;

public final class HoldResponseListener implements SipResponseListener, SipTimeoutListener {
	@SuppressWarnings("unused")
	private static void logHoldFailure(String reason) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(3, "Hold Failed: " + reason);
	}

	/**
	 * If stopping RTP fails, the error is logged at level 4, but the ACK is still sent because it
	 * sits outside the try block.
	 */
	private static void handleHoldOk(SipInvite response) {
		try {
			if (DebugFlags.enabled) StringUtils.getLogger().log(1, "handleResponseOK() for HOLD, stopping rtp");
			SipService.getInstance().sipStackHelper.stopRtp2();
		} catch (Exception e) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error stopping RTP in response to 200 OK for HOLD: " + e.toString());
		}
		CallUtils.sendAck(response);
	}

	private static void logHoldMessage(String message) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(3, message);
	}

	@Override
	public final void notifyResponse(SipInvite evt) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcHoldResponseListener notifyResponse() called");

		try {
			// If receive throws an IOException, it is logged and the status code is still read and
			// acted on.
			evt.receive();
		} catch (IOException e) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error in notifyResponse calling sipClientConnection.receive: " + e.toString());
		}
		int responseCode = evt.getStatusCode();
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "Response status code: " + responseCode);
		if (responseCode == 200) {
			handleHoldOk(evt);
		} else {
			// For example, 486 is logged as "HOLD failed, server responded with: 486", while a 1xx
			// or 3xx code goes to the generic message. Neither case changes call or RTP state.
			if (responseCode >= 400) {
				final String text = "HOLD failed, server responded with: " + (int) responseCode;
				logHoldMessage(text);
			} else
				if (DebugFlags.enabled) StringUtils.getLogger().log(3, "FmcHoldResponseListener: server response = " + (int) responseCode);
		}
	}

	@Override
	public final void notifyTimeout(TimeoutEvent msg) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "Notify timeout during HOLD");
	}
}
