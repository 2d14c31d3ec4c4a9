package com.jalreto.mcclient.sip;

/**
 * Call-level signalling that Call runs after every event that ends a call.
 */
public final class CallSignaling {

	private CallSignaling() {
	}

	/**
	 * The call is over, so the busy flag taken when it was accepted is released.
	 */
	public static void onCallEnded() {
		CallUtils.releaseBusy();
	}
}
