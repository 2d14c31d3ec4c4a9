package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

/**
 * Implements the state machine interface for the FmcRegistrationStateMachine and is responsible for
 * handling all actions that can be taken from the FMC_NOT_CONNECTED state.
 */
final class NotConnectedState implements RegistrationState {

	/**
	 * Transition from Not Connected to connecting.
	 */
	@Override
	public void onConnect2Proxy2(
			RegistrationStateMachine stateMachine, SessionParams sipStack) {
		// The stack is stored first because later states use stateMachine.sipStack in their
		// network handlers.
		stateMachine.sipStack = sipStack;
		if (DebugFlags.enabled) StringUtils.getLogger().log(1, "FmcNotConnectedState -> mFmcConnectingState (onConnect2Proxy)");
		// The state changes before connect() starts, so events raised during the connect reach
		// connectingState, not this state.
		stateMachine.setState(stateMachine.connectingState);
		stateMachine.context.openConnection(stateMachine,sipStack);
	}
	/**
	 * Registration results and teardown events come before any proxy connection exists in this
	 * state, so they are only logged.
	 */
	@Override
	public void onRegError2(RegistrationStateMachine stateMachine)
	{
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onRegError()");
	}
	@Override
	public void onRegOK2(
			RegistrationStateMachine stateMachine, int seconds) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onRegOK()");
	}
	@Override
	public void onStartReg2(RegistrationStateMachine stateMachine) {
		// Only these four cellular modes are accepted; any other mode logs an error and nothing is
		// connected.
		Settings2.isAlwaysDisabled();
		// check if the device is ready to register to the network
		if (Settings2.isCellularOff() || Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork() || Settings2.isCellularMinimal()) {
			// wifi available, so now try to register
			if (StringUtils.isWifiConnected()) {
				// The flag is cleared only when the network is ready; otherwise it keeps its
				// previous value.
				if (stateMachine.isNetworkReady()) stateMachine.setNeedRegisterViaWifi(false);
				if (DebugFlags.enabled) StringUtils.getLogger().log(1,"Calling connect and rgstr w/ wifi only params");
				// Wifi wins over GPRS in every accepted mode, including cellular off and minimal.
				RegistrationStateMachine.connectAndRegisterVia(stateMachine, SessionParams.wifiOnly());
			}
			// gprs available, check if user requires wifi only
			else if (StringUtils.isGprsAvailable()) {	
				// user not allowed to use gprs, so don't register
				if (Settings2.isCellularOff()) {
					if (DebugFlags.enabled) StringUtils.getLogger().log(0,"GPRS off and no wifi detected, not registering");
				}
				// user not allowed to use gprs, so don't register
				else if (Settings2.isCellularMinimal()) {
					if (DebugFlags.enabled) StringUtils.getLogger().log(0,"GPRS Minimal and no wifi detected, not registering");
				}
				else {
					// gprs available and user allows gprs only when non-roaming
					if (Settings2.isCellularLocalNetwork()) {					
						// check if in roaming and if so, don't register
						if (StringUtils.isGprsRoaming()) {
							if (DebugFlags.enabled) StringUtils.getLogger().log(0,"Currently GPRS roaming, not connecting");
							// Return rather than fall through, so a roaming device in LocalNetwork
							// mode never reaches the GPRS connect below.
							return;		
						} else {
							if (DebugFlags.enabled) StringUtils.getLogger().log(0,"Not roaming, going to connect via GPRS");
						}
					}
					// no wifi, user allows gprs, so go ahead
					if (DebugFlags.enabled) StringUtils.getLogger().log(1,"Calling connect and rgstr w/ GPRS only params");
					RegistrationStateMachine.connectAndRegisterVia(stateMachine, SessionParams.gprsOnly());
				}
			}
			// no gprs or wifi is available, do nothing
			else {
				// Nothing is connected or scheduled here; a later onWLANConnected2 or
				// onGPRSConnected2 can still start the connect.
				if (DebugFlags.enabled) StringUtils.getLogger().log(0,"According to CoverageInfo, no GPRS available");
			}
		}
		else {
			// not a valid mode, so just log the error
			if (DebugFlags.enabled) StringUtils.getLogger().log(3,"FmcSettings dual mode net settings did not match one of the expected values");
		}
	}
	@Override
	public void onStartUnreg2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onStartUnreg()");
	}
	@Override
	public void onRegUnauthorized2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onRegUnauthorized()");
	}
	@Override
	public void onRegTimeout2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onRegTimeout()");
		
	}
	@Override
	public void onRegExpire2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onRegExpire()");
		
	}
	@Override
	public void onConnected2Proxy2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onConnected2Proxy()");		
	}
	@Override
	public void onConnection2ProxyFailed2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onConnection2ProxyFailed()");	
	}	
	@Override
	public void onWLANDisconnected2(RegistrationStateMachine stateMachine) {
		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "FmcNotConnectedState ignoring onWLANDisconnected()");		
	}
	@Override
	public void onWLANConnected2(RegistrationStateMachine stateMachine) {
		Settings2.isAlwaysDisabled();
		// Wifi availability is not rechecked here; the event itself is taken as enough, and any of
		// the four modes connects via wifi.
		if (Settings2.isCellularOff() || Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork() || Settings2.isCellularMinimal()) {
			if (DebugFlags.enabled) StringUtils.getLogger().log(1,"Calling connect and rgstr w/ wifi only params");
			RegistrationStateMachine.connectAndRegisterVia(stateMachine, SessionParams.wifiOnly());		      		
		}
		else {
			// not a valid mode, so just log the error
			if (DebugFlags.enabled) StringUtils.getLogger().log(3,"FmcSettings dual mode net settings did not match one of the expected values");
		}		
	}
	/**
	 * Nothing is held to release while not connected.
	 */
	@Override
	public void onDeviceSleeping(RegistrationStateMachine stateMachine) {
		// nothing to do
	}	
	@Override
	public void onGPRSDisconnected(RegistrationStateMachine stateMachine) {
		// nothing to do
	}
	@Override
	public void onGPRSConnected2(RegistrationStateMachine stateMachine) {
		// Off and Minimal ignore GPRS events; Dynamic and LocalNetwork connect only when
		// NetworkState.isMobileNetwork() also holds.
		if (Settings2.isCellularOff() || Settings2.isCellularMinimal()) {
			// do nothing
		}
		else {
			Settings2.isAlwaysDisabled();
			if (Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork()) {
				// no wifi, but gprs is available, so register via gprs
				if (NetworkState.isMobileNetwork()) {
					if (DebugFlags.enabled) StringUtils.getLogger().log(1,"Calling connect and rgstr w/ GPRS only params");
					RegistrationStateMachine.connectAndRegisterVia(stateMachine, SessionParams.gprsOnly());	
				}
			}
			else {
				// not a valid mode, so just log the error
				if (DebugFlags.enabled) StringUtils.getLogger().log(3,"FmcSettings dual mode net settings did not match one of the expected values");
			}
		}
	}
	@Override
	public String toString() {
		return "Not Connected";
	}
}
