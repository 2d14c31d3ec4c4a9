/*
 * Outgoing-call state. A peer accept moves to call-in-progress, a peer reject moves to idle, and
 * the user's red key cancels the outgoing INVITE before idling. Each of these then notifies the
 * listener if one is set; other events are ignored.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

final class DialingState implements CallState {
	
	@Override
	public final void onPeerCancelled(Call call) {
	}
	
	@Override
	public final void onPeerRejected(Call call) {
		call.setState(call.idleState);
		if(call.getListener() != null){
			call.getListener().onCallRejected();
		}
	}
	
	@Override
	public final void onPeerInitiatedCall(Call call) {
	}
	
	@Override
	public final void onPeerAcceptedCall(Call call) {
		call.setState(call.callInProgressState);
		if(call.getListener() != null){
			call.getListener().onCallAccepted();
		}
	}
	
	@Override
	public final void onPeerHungupCall(Call call) {
	}
	
	@Override
	public final void onUserRedKey(Call call) {
		// The cancel goes out before the state change, so the listener hears of it only after the
		// helper has run.
		SipService.getInstance().sipStackHelper.cancelOutgoingInvite2();
		// Next state
		call.setState(call.idleState);
		if(call.getListener() != null){
			call.getListener().onOutgoingCallCancelled();
		}
	}
	
	@Override
	public final void onUserGreenKey(Call call) {
	}
	
	@Override
	public final String toString() {
		return Call.STATE_DIALING;
	}
}
