package com.jalreto.mcclient.service;

import com.jalreto.stack.gov.nist.siplite.aa;

/**
 * Fires the retry notifications after the base success or failure notifications.
 */
final class SipInfoCallbackRetry extends SipInfoCallback {

	/**
	 * Hides the superclass field; the constructor sets both to the same service.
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
	public final void onMessage(aa response) {
		super.onMessage(response);
		SipService.getInstance().notifyRetryFailure();
	}
}
