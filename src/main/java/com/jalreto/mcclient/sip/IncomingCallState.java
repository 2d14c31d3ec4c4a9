/*
 * Ringing state. A peer cancel returns to idle and tells the listener. The user's red key idles,
 * declines through the SIP stack helper and tells the listener. The green key moves straight to
 * call-in-progress.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

final class IncomingCallState implements CallState {
	
	@Override
	public final void onPeerCancelled(Call call) {
		call.setState(call.idleState);
		if(call.getListener() != null){
			call.getListener().onIncomingCallCancelled();
		}
	}
	
	@Override
	public final void onPeerRejected(Call call) {
	}
	
	@Override
	public final void onPeerInitiatedCall(Call call) {
	}
	
	@Override
	public final void onPeerAcceptedCall(Call call) {
	}
	
	@Override
	public final void onPeerHungupCall(Call call) {
	}
	
	@Override
	public final void onUserRedKey(Call call) {
		// Here the state changes before the helper call, the reverse of the helper-then-setState
		// order used elsewhere.
		call.setState(call.idleState);
		SipService.getInstance().sipStackHelper.declineCall();
 		if(call.getListener() != null){
			call.getListener().onIncomingCallDeclined();
		}
	}

	@Override
	public final void onUserGreenKey(Call call) {
		// Answering makes no helper call and sends no listener notification.
		call.setState(call.callInProgressState);
	}
	
	@Override
	public final String toString() {
		return Call.STATE_INCOMING_CALL;
	}
}
