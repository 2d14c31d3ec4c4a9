/*
 * Idle call state. A peer's incoming offer is processed through the SIP stack helper and moves the
 * call to incoming-call, and the user's green key moves it to dialing. All other events leave the
 * call idle.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

final class IdleState implements CallState {
	
	@Override
	public final void onPeerCancelled(Call call) {
	}
	
	@Override
	public final void onPeerRejected(Call call) {
	}
	
	@Override
	public final void onPeerInitiatedCall(Call call) {
		// The offer is processed before the state change. Neither transition out of idle notifies
		// the listener.
		SipService.getInstance().sipStackHelper.processIncomingCallOffer();
		call.setState(call.incomingState);
	}
	
	@Override
	public final void onPeerAcceptedCall(Call call) {
	}
	
	@Override
	public final void onPeerHungupCall(Call call) {
	}
	
	@Override
	public final void onUserRedKey(Call call) {
	}

	@Override
	public final void onUserGreenKey(Call call) {
		// Change states to DIALING.
		call.setState(call.dialingState);

		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "show voip call setup screen");

		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "done showing voip call setup screen");
	}
	
	@Override
	public final String toString() {
		return Call.STATE_IDLE;
	}
}
