/*
 * Registration state while a connection to the proxy is being made. Registration events are only
 * logged and ignored. A successful proxy connection moves to not-registered, and a failed one
 * moves to idle. Losing the bearer in use, or sleeping while on GPRS, disconnects the context,
 * resets keepAliveInterval to the WiFi connect threshold, clears registerPending and idles. A new
 * WLAN or GPRS link under a recognised cellular mode abandons the attempt and restarts
 * connect-and-register with session params limited to that bearer.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

final class ConnectingState implements RegistrationState {
	
	@Override
	public final void onRegError2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegError()");
	}
	
	@Override
	public final void onRegOK2(RegistrationStateMachine registerSm, int registrationDuration) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegOK()");
	}
	
	@Override
	public final void onConnect2Proxy2(RegistrationStateMachine registerSm, SessionParams connectParams) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onConnect2Proxy()");
	}
	
	@Override
	public final void onStartReg2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onStartReg()");
	}
	
	@Override
	public final void onStartUnreg2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onStartUnreg()");
	}
	
	@Override
	public final void onRegUnauthorized2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegUnauthorized()");
	}
	
	@Override
	public final void onRegTimeout2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegTimeout()");
	}
	
	@Override
	public final void onRegExpire2(RegistrationStateMachine registerSm) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcConnectingState ignoring onRegExpire()");
	}

	@Override
	public final void onConnected2Proxy2(RegistrationStateMachine registerSm) {
		// Reaching the proxy does not register by itself. The machine moves to notRegisteredState,
		// and registerPending is left as it was.
		registerSm.setState(registerSm.notRegisteredState);		
	}
		
	@Override
	public final void onConnection2ProxyFailed2(RegistrationStateMachine registerSm) {
		// keepAliveInterval is reset to the WiFi connect threshold and registerPending is cleared
		// before idling; the teardown paths of this class repeat these steps.
		registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
		registerSm.registerPending = false;
		registerSm.setState(registerSm.idleState);
	}

	@Override
	public final void onWLANDisconnected2(RegistrationStateMachine registerSm) {
		// Acts only when sipStack.isUsingWlan() holds. Otherwise the WLAN loss is ignored.
		if (registerSm.sipStack.isUsingWlan()) {
			registerSm.context.disconnect(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onWLANConnected2(RegistrationStateMachine registerSm) {
		Settings2.isAlwaysDisabled();
		// Any of the four recognised cellular modes leads to the restart. A value outside them is
		// logged at level 3 and the current attempt continues.
		if (!Settings2.isCellularOff() && !Settings2.isCellularDynamic() && !Settings2.isCellularLocalNetwork()
				&& !Settings2.isCellularMinimal()) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(3, "FmcSettings dual mode net settings did not match one of the expected values");
		} else {
			if (DebugFlags.enabled) StringUtils.getLogger().log(0, "Aborting connection attempt and trying brand new wifi connection");
			// Disconnect and idle come first, so connectAndRegisterVia starts from idle with a
			// fresh connection rather than the pending one.
			registerSm.context.disconnect(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.setState(registerSm.idleState);
			if (DebugFlags.enabled) StringUtils.getLogger().log(0, "Calling connect and rgstr w/ wifi only params");
			final SessionParams connectParams = SessionParams.wifiOnly();
			RegistrationStateMachine.connectAndRegisterVia(registerSm, connectParams);
		}
	}

	@Override
	public final void onGPRSDisconnected(RegistrationStateMachine registerSm) {
		// Ignored when cellular is off. Otherwise it is the same teardown as onDeviceSleeping,
		// gated on sipStack.isUsingGprs().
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
		// Sleep tears down only a GPRS connection, whatever the cellular setting; a WLAN
		// connection stays up.
		if (registerSm.sipStack.isUsingGprs()) {
			registerSm.context.disconnect(registerSm);
			registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
			registerSm.registerPending = false;
			registerSm.setState(registerSm.idleState);
		}
	}

	@Override
	public final void onGPRSConnected2(RegistrationStateMachine registerSm) {
		// Off and minimal modes never restart over GPRS. Dynamic and local network restart only
		// when sipStack.isUsingGprs() holds.
		if (!Settings2.isCellularOff() && !Settings2.isCellularMinimal()) {
			Settings2.isAlwaysDisabled();
			// Example: dynamic mode while the stack uses WLAN passes this check but fails
			// isUsingGprs, so nothing happens and the attempt continues.
			if (!Settings2.isCellularDynamic() && !Settings2.isCellularLocalNetwork()) {
				if (DebugFlags.enabled) StringUtils.getLogger().log(3, "FmcSettings dual mode net settings did not match one of the expected values");
			} else if (registerSm.sipStack.isUsingGprs()) {
				if (DebugFlags.enabled) StringUtils.getLogger().log(1, "Aborting gprs registration attempt and trying brand new gprs connection");

				registerSm.context.disconnect(registerSm);
				registerSm.keepAliveInterval = Settings2.getWifiConnectThreshold();
				registerSm.setState(registerSm.idleState);
					
				if (DebugFlags.enabled) StringUtils.getLogger().log(0, "Calling connect and rgstr w/ GPRS only params");
				final SessionParams connectParams = SessionParams.gprsOnly();
				RegistrationStateMachine.connectAndRegisterVia(registerSm, connectParams);
			}
		}
	}
	
	@Override
	public final String toString() {
		return "Connecting";
	}
}
