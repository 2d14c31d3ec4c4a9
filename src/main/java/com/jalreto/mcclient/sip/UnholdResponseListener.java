package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipTimeoutListener;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;
import com.jalreto.util.StringUtils;

import java.io.IOException;

/**
 * Handles the reply to an unhold request (the re-INVITE with sendrecv). Only a 200 restarts RTP
 * and sends the ACK.
 */
public final class UnholdResponseListener implements SipResponseListener, SipTimeoutListener {

	public final void logUnholdFailure(String reason) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(3, "Unhold Failed: " + reason);
	}

	private static void handleUnholdOk(SipInvite response) {
		try {
			if (DebugFlags.enabled) StringUtils.getLogger().log(1, "handleResponseOK() for UNHOLD, restarting rtp");
			// If restarting RTP fails, the error is logged and the ACK is still sent.
			SipService.getInstance().sipStackHelper.restartRtp2();
		} catch (Exception e) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error restarting RTP in response to 200 OK for UNHOLD: " + e.toString());
		}
		CallUtils.sendAck(response);
	}

	@Override
	public final void notifyResponse(SipInvite evt) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcUnholdResponseListener notifyResponse() called");

		try {
			evt.receive();
		} catch (IOException e) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error in notifyResponse calling sipClientConnection.receive: " + e.toString());
		}
		int responseCode = evt.getStatusCode();
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "Response status code: " + responseCode);
		if (responseCode == 200) {
			handleUnholdOk(evt);
		} else if (responseCode >= 400) {
			logUnholdFailure("server responded with: " + responseCode);
		} else {
			if (DebugFlags.enabled) StringUtils.getLogger().log(3, "FmcUnholdResponseListener: server response = " + responseCode);
		}
	}

	@Override
	public final void notifyTimeout(TimeoutEvent msg) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "Notify timeout during UNHOLD");
	}
}
