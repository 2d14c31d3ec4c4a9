/*
 * Drives one call through its states. User keys and peer signalling arrive through the
 * synchronized on* methods, which log the event and pass it to the current CallState together with
 * this Call. The state handler can then call setState and notify the SipCallListener. Each Call
 * holds its own four state objects and reuses them on every transition, and each transition is
 * logged with the old and new state names. Peer cancel, peer reject, peer hangup and the user's
 * red key also call CallSignaling.onCallEnded after the state handler returns.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;

public final class Call
{
	/**
	 * Null only until the constructor's first setState, which logTransition reports as the
	 * "[null]" case.
	 */
	private CallState state;
	private PhoneNumberEntry greenKey;
	private SipCallListener listener;

	/**
	 * Transitions pass one of these to setState, so the state classes in this package need access
	 * to them.
	 */
	protected IdleState idleState = new IdleState();
	protected IncomingCallState incomingState = new IncomingCallState();
	protected DialingState dialingState = new DialingState();
	protected CallInProgressState callInProgressState = new CallInProgressState();

	/**
	 * These are the strings returned by each state's toString, so they are what getStateName and
	 * the transition log show.
	 */
	public final static String STATE_IDLE = "Idle";
	public final static String STATE_INCOMING_CALL = "Incoming Call";
	public final static String STATE_DIALING = "Dialing";
	public final static String STATE_CALL_IN_PROGRESS = "Call In Progress";

	public Call() {
		setState(idleState);
	}

	/**
	 * Any exception while building the log text is caught and logged at level 4, so setState still
	 * assigns the new state.
	 */
	private void logTransition(CallState newState) {
		try {
			if (state == null) {
				ClipLogger.logIfEnabled("Call State Transition [null] -> [" + newState.toString() + "]");
				if (DebugFlags.enabled) StringUtils.getLogger().log(1, "Call State Transition [null] -> [" + newState.toString() + "]");
			} else {
				ClipLogger.logIfEnabled("Call State Transition [" + state.toString() + "] -> [" + newState.toString() + "]");
				if (DebugFlags.enabled) StringUtils.getLogger().log(1, "Call State Transition [" + state.toString() + "] -> [" + newState.toString() + "]");
			}
		} catch (Exception e) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(4, "error in logTransition: " + e.toString());
		}
	}

	@SuppressWarnings("unused")
	private PhoneNumberEntry getGreenKey() {
		return greenKey;
	}

	@SuppressWarnings("unused")
	private CallState getState() {
		return state;
	}

	public final SipCallListener getListener() {
		return listener;
	}

	/**
	 * The entry is stored before delegating, so it is already in place while the state handles the
	 * event.
	 */
	public final synchronized void onUserGreenKey(PhoneNumberEntry greenKey) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "State machine rcvd event: onUserGreenKey() while in " + state.toString() + " state");
		this.greenKey = greenKey;
		state.onUserGreenKey(this);
	}

	public final void setListener(SipCallListener listener) {
		this.listener = listener;
	}

	/**
	 * The state handlers call this from inside the synchronized event methods, and because both
	 * use this Call's monitor the lock is simply re-entered.
	 */
	protected final synchronized void setState(CallState newState) {
		logTransition(newState);
		state = newState;
	}

	public final String getStateName() {
		return state.toString();
	}

	public final synchronized void onPeerCancelled() {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "State machine rcvd event: onPeerCancelled()");
		state.onPeerCancelled(this);
		// onCallEnded runs whether or not the current state reacted to the event. For example, a
		// peer cancel while idle still reaches it.
		CallSignaling.onCallEnded();
	}

	public final synchronized void onPeerRejected() {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "State machine rcvd event: onPeerRejected()");
		state.onPeerRejected(this);
		CallSignaling.onCallEnded();
	}

	/**
	 * No CallSignaling call here, unlike the four call-ending events.
	 */
	public final synchronized void onPeerInitiatedCall() {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "State machine rcvd event: onPeerInitiatedCall()");
		state.onPeerInitiatedCall(this);
	}

	public final synchronized void onPeerAcceptedCall() {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "State machine rcvd event: onPeerAcceptedCall()");
		state.onPeerAcceptedCall(this);
	}

	public final synchronized void onPeerHungupCall() {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "State machine rcvd event: onPeerHungupCall()");
		state.onPeerHungupCall(this);
		CallSignaling.onCallEnded();
	}

	public final synchronized void onUserRedKey() {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "State machine rcvd event: onUserRedKey()");
		state.onUserRedKey(this);
		CallSignaling.onCallEnded();
	}
}
