package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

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
		// Here the state goes Idle before declineCall, the reverse of the teardown order in the
		// other states.
		call.setState(call.idleState);
		SipService.getInstance().sipStackHelper.declineCall();
 		if(call.getListener() != null){
			call.getListener().onIncomingCallDeclined();
		}
	}

	@Override
	public final void onUserGreenKey(Call call) {
		// Answering sends the 200 with SDP and starts RTP, then switches to in progress. There is
		// no listener callback. A failure is logged and the call still counts as answered.
		try {
			SipService.getInstance().sipStackHelper.startIncomingCall();
		} catch (Exception e) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error answering incoming call: " + e.toString());
		}
		call.setState(call.callInProgressState);
	}
	
	@Override
	public final String toString() {
		return Call.STATE_INCOMING_CALL;
	}
}
