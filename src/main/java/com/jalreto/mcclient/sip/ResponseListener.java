/*
 * Sorts a SIP request's reply by status code. A 200 calls onSuccess, which sets succeeded; any
 * other code calls onUnexpectedResponse, which logs it. Subclasses override these two hooks and
 * notifyTimeout, and requestName labels every log line.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipTimeoutListener;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;
import com.jalreto.util.StringUtils;

// Base listener for the responses to a SIP request
public class ResponseListener implements SipResponseListener, SipTimeoutListener {
	
	public ResponseListener(String name) { requestName = name; }

	/**
	 * In this class only onSuccess sets it; it stays false after a timeout or a non-200 reply.
	 */
	protected boolean succeeded = false;
	/**
	 * The constructor always replaces this default with its argument.
	 */
	protected String requestName = "Error";
	
	public void onSuccess() {
		succeeded = true;
	}

	public void onUnexpectedResponse(int responseCode) {
		if (DebugFlags.enabled)
			StringUtils.getLogger().log(2, "Got unexpected response from " + requestName + ": " + responseCode);
	}
	
	@Override
	public void notifyResponse(SipInvite response) {
		// The subclass hooks run inside this try, so an exception thrown by an override is logged
		// at level 3 instead of propagating.
		try {
			if (DebugFlags.enabled)
				StringUtils.getLogger().log(0, "notifyResponse called in class: " + this.getClass());
			int responseCode = response.getStatusCode();
			if (responseCode == 200) {
				onSuccess();
			} else {
				onUnexpectedResponse(responseCode);
			}
		} catch (Exception e) {
			if (DebugFlags.enabled)
				StringUtils.getLogger().log(3, "Error processing response to " + requestName + " request: " + e.getMessage());
		}
	}
	
	public final boolean isSucceeded() { return succeeded; }
	public final String getRequestName() { return requestName; }

	@Override
	public void notifyTimeout(TimeoutEvent msg) {
		if (DebugFlags.enabled)
			StringUtils.getLogger().log(0, "Timeout waiting for response from SIP " + requestName);
	}
}
