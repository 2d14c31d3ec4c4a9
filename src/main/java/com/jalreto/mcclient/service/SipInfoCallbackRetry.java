/*
 * Response listener for a resent in-call request. For each outcome it first runs the parent's
 * handling, which already calls notifySuccess or notifyFailure, and then calls the matching
 * notifyRetrySuccess or notifyRetryFailure on the SipService singleton.
 */
package com.jalreto.mcclient.service;

import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;

final class SipInfoCallbackRetry extends SipInfoCallback {

	/**
	 * Hides the parent's field of the same name; the constructor sets both to the same service.
	 */
	final SipService service;

	SipInfoCallbackRetry(SipService service) {
		super(service);
		this.service = service;
	}

	@Override
	public final void onSuccess() {
		super.onSuccess();
		SipService.getInstance().notifyRetrySuccess();
	}

	@Override
	public final void onUnexpectedResponse(int paramInt) {
		super.onUnexpectedResponse(paramInt);
		SipService.getInstance().notifyRetryFailure();
	}

	@Override
	public final void notifyTimeout(TimeoutEvent response) {
		super.notifyTimeout(response);
		SipService.getInstance().notifyRetryFailure();
	}
}
