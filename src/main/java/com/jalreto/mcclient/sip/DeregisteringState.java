package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.im.SubscriptionRefresher;
import com.jalreto.stack.gov.nist.a.c;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.util.StringUtils;

/**
 * State while an unregister request is outstanding. Most events are ignored until a reply, a
 * timeout or a link loss.
 */
final class DeregisteringState implements CallbackState {
	
	@Override
	public final void onRegError(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(1, "FmcDeRegisteringState -> FmcRegisteredState (onRegError)");
		// A failed unregister leaves the client treated as registered.
		registerSm.setState(registerSm.registeredState);
	}
	
	@Override
	public final void onRegOK(RegistrationStateMachine registerSm, int registrationDuration) {
		// Clears registerPending and moves to registeringState rather than Idle, then stops the
		// subscription refresher if it runs.
		registerSm.registerPending = false;
		registerSm.setState(registerSm.registeringState);
		SubscriptionRefresher.stopIfRunning();
	}
	
	@Override
	public final void onConnect2Proxy(RegistrationStateMachine registerSm, c_2 connectParams) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onConnect2Proxy()");
	}
	
	@Override
	public final void onStartReg(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onStartReg()");
	}
	
	@Override
	public final void onStartUnreg(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onStartUnreg()");
	}
	
	@Override
	public final void onRegUnauthorized(RegistrationStateMachine registerSm) {
		// The first unauthorized reply is tolerated. Once retryCount reaches 2 the client stays
		// registered. The count is not reset here.
		registerSm.retryCount++;
		if (registerSm.retryCount >= 2) {
			if (c.a) StringUtils.getLogger().log(1, "FmcDeRegisteringState -> FmcRegisteredState (onRegUnauthorized)");
			registerSm.setState(registerSm.registeredState);
		}
	}
	
	@Override
	public final void onRegTimeout(RegistrationStateMachine registerSm) {
		// A timeout drops to Idle with the same reset used for a lost link.
		registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
		registerSm.registerPending = false;
		registerSm.setState(registerSm.idleState);
	}
	
	@Override
	public final void onRegExpire(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onRegExpire()");
	}

	@Override
	public final void onConnected2Proxy(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onConnected2Proxy()");
	}
		
	@Override
	public final void onConnection2ProxyFailed(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onConnection2ProxyFailed()");
	}

	@Override
	public final void onWLANDisconnected(RegistrationStateMachine registerSm) {
		// Gated on sipStack.c(), as in ConnectingState.
		if (registerSm.sipStack.c()) {
			registerSm.context.cancelConnection(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onWLANConnected(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onWLANConnected()");
	}

	@Override
	public final void onGPRSDisconnected(RegistrationStateMachine registerSm) {
		// Skipped entirely when cellular is off.
		if (!Settings2.isCellularOff())
			if (registerSm.sipStack.d()) {
				registerSm.context.cancelConnection(registerSm);
				registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
				registerSm.registerPending = false;
				registerSm.setState(registerSm.idleState);
			}
	}

	@Override
	public final void onGPRSConnectionLost(RegistrationStateMachine registerSm) {
		// No cellular-off check, unlike onGPRSDisconnected.
		if (registerSm.sipStack.d()) {
			registerSm.context.cancelConnection(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onGPRSConnected(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onGPRSConnected()");
	}
	
	@Override
	public final String toString() {
		return "Deregistering";
	}
}
