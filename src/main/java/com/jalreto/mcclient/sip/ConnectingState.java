package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.gov.nist.a.c;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.util.StringUtils;

/**
 * State while the proxy connection is set up. Registration events are ignored until
 * onConnected2Proxy or a failure.
 */
final class ConnectingState implements CallbackState {
	
	@Override
	public final void onRegError(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegError()");
	}
	
	@Override
	public final void onRegOK(RegistrationStateMachine registerSm, int registrationDuration) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegOK()");
	}
	
	@Override
	public final void onConnect2Proxy(RegistrationStateMachine registerSm, c_2 connectParams) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onConnect2Proxy()");
	}
	
	@Override
	public final void onStartReg(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onStartReg()");
	}
	
	@Override
	public final void onStartUnreg(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onStartUnreg()");
	}
	
	@Override
	public final void onRegUnauthorized(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegUnauthorized()");
	}
	
	@Override
	public final void onRegTimeout(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegTimeout()");
	}
	
	@Override
	public final void onRegExpire(RegistrationStateMachine registerSm) {
		if (c.a) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegExpire()");
	}

	@Override
	public final void onConnected2Proxy(RegistrationStateMachine registerSm) {
		registerSm.setState(registerSm.registeringState);		
	}
		
	@Override
	public final void onConnection2ProxyFailed(RegistrationStateMachine registerSm) {
		// On failure, the keep-alive goes back to the wifi connect threshold and registerPending
		// is cleared before returning to Idle.
		registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
		registerSm.registerPending = false;
		registerSm.setState(registerSm.idleState);
	}

	@Override
	public final void onWLANDisconnected(RegistrationStateMachine registerSm) {
		// Acts only when sipStack.c() holds. Otherwise the WLAN loss is ignored.
		if (registerSm.sipStack.c()) {
			registerSm.context.cancelConnection(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onWLANConnected(RegistrationStateMachine registerSm) {
		Settings2.isAlwaysDisabled();
		// Restarts only for the four known cellular modes: off, dynamic, local network and
		// minimal. Any other value is logged, and the current attempt continues.
		if (!Settings2.isCellularOff() && !Settings2.isCellularDynamic() && !Settings2.isCellularLocalNetwork()
				&& !Settings2.isCellularMinimal()) {
			if (c.a) StringUtils.getLogger().log(3, "FmcSettings dual mode net settings did not match one of the expected values");
		} else {
			if (c.a) StringUtils.getLogger().log(0, "Aborting connection attempt and trying brand new wifi connection");
			// The current attempt is cancelled and the state set to Idle before connecting again.
			// Unlike the failure paths, registerPending is left unchanged.
			registerSm.context.cancelConnection(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.setState(registerSm.idleState);
			if (c.a) StringUtils.getLogger().log(0, "Calling connect and rgstr w/ wifi only params");
			final c_2 connectParams = c_2.e();
			RegistrationStateMachine.connectAndRegisterVia(registerSm, connectParams);
		}
	}

	@Override
	public final void onGPRSDisconnected(RegistrationStateMachine registerSm) {
		// Ignored when cellular is off. Otherwise it is the same teardown as onGPRSConnectionLost,
		// gated on sipStack.d().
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
		// No cellular-off check here, unlike onGPRSDisconnected.
		if (registerSm.sipStack.d()) {
			registerSm.context.cancelConnection(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onGPRSConnected(RegistrationStateMachine registerSm) {
		// Off and minimal modes never restart over GPRS. Dynamic and local network restart only
		// when sipStack.d() holds.
		if (!Settings2.isCellularOff() && !Settings2.isCellularMinimal()) {
			Settings2.isAlwaysDisabled();
			if (!Settings2.isCellularDynamic() && !Settings2.isCellularLocalNetwork()) {
				if (c.a) StringUtils.getLogger().log(3, "FmcSettings dual mode net settings did not match one of the expected values");
			} else if (registerSm.sipStack.d()) {
				if (c.a) StringUtils.getLogger().log(1, "Aborting gprs registration attempt and trying brand new gprs connection");

				registerSm.context.cancelConnection(registerSm);
				registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
				// Idle is set before connectAndRegisterVia, as in onWLANConnected. registerPending
				// is not cleared here.
				registerSm.setState(registerSm.idleState);
					
				if (c.a) StringUtils.getLogger().log(0, "Calling connect and rgstr w/ GPRS only params");
				final c_2 connectParams = c_2.f();
				RegistrationStateMachine.connectAndRegisterVia(registerSm, connectParams);
			}
		}
	}
	
	@Override
	public final String toString() {
		return "Connecting";
	}
}
