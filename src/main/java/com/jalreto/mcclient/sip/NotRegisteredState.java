package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

/**
 * Implements the state machine interface for the FmcRegistrationStateMachine and is responsible for
 * handling all actions that can be taken from the FMC_NOT_REGISTERED state.
 */
class NotRegisteredState implements RegistrationState {

	/**
	 * Registration results and connect events are ignored here; only start, expiry and network
	 * changes act.
	 */
	@Override
	public final void onRegError2(RegistrationStateMachine stateMachine)
	{
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onRegError()");
	}
	@Override
	public final void onRegOK2(
			RegistrationStateMachine stateMachine, int seconds) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onRegOK()");
	}
	@Override
	public final void onConnect2Proxy2(
			RegistrationStateMachine stateMachine, SessionParams sipStack) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onConnect2Proxy()");
	}
	@Override
	public final void onStartReg2(RegistrationStateMachine stateMachine) {
		// Each new registration attempt restarts the retry count at zero.
		stateMachine.retryCount = 0;
		stateMachine.setState(stateMachine.registeringState);
		stateMachine.context.register(stateMachine);		
	}
	@Override
	public final void onStartUnreg2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onStartUnreg()");
	}
	@Override
	public final void onRegUnauthorized2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onRegUnauthorized()");
	}
	@Override
	public final void onRegTimeout2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onRegTimeout()");
		
	}
	/**
	 * Not final, unlike the other handlers, so a subclass may override expiry handling.
	 */
	@Override
	public void onRegExpire2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " onRegExpire(): start new Reg");
		// re-registration expired
		stateMachine.retryCount = 0;
		stateMachine.setState(stateMachine.registeringState);
		stateMachine.context.register(stateMachine);
	}
	@Override
	public final void onConnected2Proxy2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onConnected2Proxy()");		
	}
	@Override
	public final void onConnection2ProxyFailed2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0,this.getClass().getName() + " ignoring onConnection2ProxyFailed()");	
	
	}	
	@Override
	public final void onWLANDisconnected2(RegistrationStateMachine stateMachine) {
		// registered via wifi and driver says wifi is disconnected, so unregister and schedule registration
		if (stateMachine.sipStack.isUsingWlan()) {
			stateMachine.context.unregister(stateMachine);
			// expires and registerPending are set before the switch to registering, so that state
			// starts from these values.
			stateMachine.expires = Settings2.getWifiConnectThreshold();
			stateMachine.registerPending = false;
			stateMachine.setState(stateMachine.registeringState);
		}
	}
	@Override
	public final void onWLANConnected2(RegistrationStateMachine stateMachine) {
		Settings2.isAlwaysDisabled();
		if (Settings2.isCellularOff() || Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork() || Settings2.isCellularMinimal()) {
			// already connected via wifi, try to register again with the same connection params
			if (stateMachine.isWifiOnly()) {
				if (DebugFlags.enabled) StringUtils.getLogger().log(0,"already connected via wifi, trying to register again with the same connection params");
				stateMachine.onStartReg();				
				return;
			}
			// wifi connected, so now try to register
			stateMachine.context.unregister(stateMachine);
			stateMachine.setState(stateMachine.registeringState);
			if (DebugFlags.enabled) StringUtils.getLogger().log(1,"Calling connect and rgstr w/ wifi only params");
			RegistrationStateMachine.connectAndRegisterVia(stateMachine, SessionParams.wifiOnly());		
		}
		else {
			// not a valid mode, so just log the error
			if (DebugFlags.enabled) StringUtils.getLogger().log(3,"FmcSettings dual mode net settings did not match one of the expected values");
		}
	}
	@Override
	public final void onDeviceSleeping(RegistrationStateMachine stateMachine) {
		// With cellular off, sleep changes nothing; otherwise it triggers the same unregister and
		// reschedule as GPRS loss when sipStack.isUsingGprs() holds.
		if (Settings2.isCellularOff()) {
			// do nothing
		}
		else {
			if (stateMachine.sipStack.isUsingGprs()) {
				// unregister and schedule registration
				stateMachine.context.unregister(stateMachine);
				stateMachine.expires = Settings2.getWifiConnectThreshold();
				stateMachine.registerPending = false;
				stateMachine.setState(stateMachine.registeringState);
			}
		}
	}	
	@Override
	public final void onGPRSDisconnected(RegistrationStateMachine stateMachine) {
		// The only handler here that catches exceptions; a failure is logged and does not leave
		// the callback.
		try {
		// registered via gprs and driver says gprs is disconnected, so unregister and schedule registration	
			if (stateMachine.sipStack.isUsingGprs()) {
				stateMachine.context.unregister(stateMachine);
				stateMachine.expires = Settings2.getWifiConnectThreshold();
				stateMachine.registerPending = false;
				stateMachine.setState(stateMachine.registeringState);
			}
		} catch (Exception e) {
			StringUtils.logException("FmcRegistrationStateMachine", e);
		}
	}
	@Override
	public final void onGPRSConnected2(RegistrationStateMachine stateMachine) {	
		// Off and Minimal ignore GPRS; Dynamic and LocalNetwork restart registration through
		// onStartReg().
		if (Settings2.isCellularOff() || Settings2.isCellularMinimal()) {
			// do nothing
		}
		else {
			Settings2.isAlwaysDisabled();
			if (Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork()) {
				// no wifi, but gprs is available, so register via gprs
				stateMachine.onStartReg();
			}
			else {
				// not a valid mode, so just log the error
				if (DebugFlags.enabled) StringUtils.getLogger().log(3,"FmcSettings dual mode net settings did not match one of the expected values");
			}
		}
	}
	@Override
	public String toString() {
		return "Not Registered";
	}
}
