package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.im.SubscriptionRefresher;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

/**
 * Registration state while an unregister is outstanding. A 200 clears registerPending, moves to
 * not-registered and stops any subscription refresher. An error, or a second unauthorized reply,
 * falls back to registered. A timeout, or losing the bearer in use, resets keepAliveInterval to
 * the WiFi connect threshold, clears registerPending and idles; bearer loss also disconnects the
 * context first. Connection and new-network events are logged and ignored.
 */
final class DeregisteringState implements RegistrationState {
	
	@Override
	public final void onRegError2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "FmcDeRegisteringState -> FmcRegisteredState (onRegError)");
		registerSm.setState(registerSm.registeredState);
	}
	
	@Override
	public final void onRegOK2(RegistrationStateMachine registerSm, int registrationDuration) {
		// Of the events here, only this one leads to notRegisteredState.
		registerSm.registerPending = false;
		registerSm.setState(registerSm.notRegisteredState);
		SubscriptionRefresher.stopIfRunning();
	}
	
	@Override
	public final void onConnect2Proxy2(RegistrationStateMachine registerSm, SessionParams connectParams) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onConnect2Proxy()");
	}
	
	@Override
	public final void onStartReg2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onStartReg()");
	}
	
	@Override
	public final void onStartUnreg2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onStartUnreg()");
	}
	
	@Override
	public final void onRegUnauthorized2(RegistrationStateMachine registerSm) {
		// retryCount belongs to the state machine and is not reset here. Starting from 0, the
		// first unauthorized reply leaves the state unchanged and the second, at count 2, returns
		// to registered. If the count is already 1 on entry, a single reply is enough.
		registerSm.retryCount++;
		if (registerSm.retryCount >= 2) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(1, "FmcDeRegisteringState -> FmcRegisteredState (onRegUnauthorized)");
			registerSm.setState(registerSm.registeredState);
		}
	}
	
	@Override
	public final void onRegTimeout2(RegistrationStateMachine registerSm) {
		// Unlike the bearer-loss paths, a timeout idles without calling context.disconnect.
		registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
		registerSm.registerPending = false;
		registerSm.setState(registerSm.idleState);
	}
	
	@Override
	public final void onRegExpire2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onRegExpire()");
	}

	@Override
	public final void onConnected2Proxy2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onConnected2Proxy()");
	}
		
	@Override
	public final void onConnection2ProxyFailed2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onConnection2ProxyFailed()");
	}

	@Override
	public final void onWLANDisconnected2(RegistrationStateMachine registerSm) {
		// Gated on sipStack.isUsingWlan(), as in ConnectingState.
		if (registerSm.sipStack.isUsingWlan()) {
			registerSm.context.disconnect(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onWLANConnected2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onWLANConnected()");
	}

	@Override
	public final void onGPRSDisconnected(RegistrationStateMachine registerSm) {
		if (!Settings2.isCellularOff())
			if (registerSm.sipStack.isUsingGprs()) {
				registerSm.context.disconnect(registerSm);
				registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
				registerSm.registerPending = false;
				registerSm.setState(registerSm.idleState);
			}
	}

	@Override
	public final void onDeviceSleeping(RegistrationStateMachine registerSm) {
		// Same teardown as onGPRSDisconnected, but without its cellular-off check.
		if (registerSm.sipStack.isUsingGprs()) {
			registerSm.context.disconnect(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onGPRSConnected2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcDeRegisteringState ignoring onGPRSConnected()");
	}
	
	@Override
	public final String toString() {
		return "Deregistering";
	}
}
