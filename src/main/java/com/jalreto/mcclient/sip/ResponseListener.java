package com.jalreto.mcclient.sip;

import com.jalreto.stack.gov.nist.a.c;
import com.jalreto.util.StringUtils;

// Base listener for the responses to a SIP request
public class ResponseListener implements com.jalreto.stack.a.a.a.a.c, com.jalreto.stack.a.a.a.a.d {
	
	/**
	 * requestName appears only in log text.
	 */
	public ResponseListener(String name) { requestName = name; }

	/**
	 * Set only by onSuccess and never cleared, so a reused listener stays succeeded.
	 */
	protected boolean succeeded = false;
	protected String requestName = "Error";
	
	public void onSuccess() {
		succeeded = true;
	}

	public void onUnexpectedResponse(int responseCode) {
		if (c.a)
			StringUtils.getLogger().log(2, "Got unexpected response from " + requestName + ": " + responseCode);
	}
	
	@Override
	public void a(com.jalreto.stack.a.a.a.a.b response) {
		try {
			if (c.a)
				StringUtils.getLogger().log(0, "notifyResponse called in class: " + this.getClass());
			int responseCode = response.j();
			// Only 200 counts as success. Other 2xx and provisional codes go to
			// onUnexpectedResponse.
			if (responseCode == 200) {
				onSuccess();
			} else {
				onUnexpectedResponse(responseCode);
			}
		} catch (Exception e) {
			if (c.a)
				StringUtils.getLogger().log(3, "Error processing response to " + requestName + " request: " + e.getMessage());
		}
	}
	
	public final boolean isSucceeded() { return succeeded; }
	public final String getRequestName() { return requestName; }

	/**
	 * Only logs the timeout, so succeeded keeps its value and no hook runs.
	 */
	@Override
	public void a(com.jalreto.stack.gov.nist.siplite.aa msg) {
		if (c.a)
			StringUtils.getLogger().log(0, "Timeout waiting for response from SIP " + requestName);
	}
}
