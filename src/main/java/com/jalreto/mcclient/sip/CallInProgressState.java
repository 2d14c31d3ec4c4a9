package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

/**
 * Connected-call state. Only a peer hangup or the user's red key has any effect: each tears the
 * call down through the SIP stack helper, returns to idle, then tells the listener, if one is set,
 * which side ended the call. All other events are ignored.
 */
final class CallInProgressState implements CallState {
	
	@Override
	public final void onPeerCancelled(Call call) {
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
		// Teardown runs before the state change, so the listener is notified only after both are
		// done.
		SipService.getInstance().sipStackHelper.teardownAfterPeerEndedCall2();
		call.setState(call.idleState);
		if(call.getListener() != null){
			call.getListener().onCallEndedByPeer();
		}
	}
	
	@Override
	public final void onUserRedKey(Call call) {
		SipService.getInstance().sipStackHelper.teardownAfterUserEndedCall2();
		call.setState(call.idleState);
		if(call.getListener() != null){
			call.getListener().onCallEndedByUser();
		}
	}
	
	@Override
	public final void onUserGreenKey(Call call) {
	}
	
	@Override
	public final String toString() {
		return Call.STATE_CALL_IN_PROGRESS;
	}
}
