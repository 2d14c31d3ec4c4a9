/*
 * Reacts to SIP registration events from the base listener by reporting status text through
 * SipService and registering again when needed. onRegOK checks the registration state machine: if
 * registered it reports 200 OK, if still registering it calls register again, and if not
 * registered it fires state change 5. In every case it stores the user and display names when they
 * are non-empty. Timeouts and errors report their code as text. Several hooks have empty bodies.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.sip.RegistrationListener;
import com.jalreto.mcclient.sip.RegistrationStateMachine;
import com.jalreto.util.StringUtils;

/**
 * Acts as a callback for events during the lifecycle of a SIP registration
 */
final class SipSessionCallback extends RegistrationListener {

    final SipService service;
    
    SipSessionCallback(SipService service) {
        super();
        this.service = service;
    }

    public final void onRegistrationSuccess() {
    }
    
    @Override
    public final void onRegError(int reason) {
        SipService.reportStatus(Integer.toString(reason));
    }

    @Override
    public final void onRegOK(String userName, String displayName) {
        if (this.service.registrationStateMachine.isRegistered()) {
            SipService.reportStatus("200 OK");           
        } else if (this.service.registrationStateMachine.isRegistering()) {
            this.service.register();
        } else if (RegistrationStateMachine.notRegistered.equals(
                this.service.registrationStateMachine.getStateName())) {
            // the server took the de-registration (REGISTER with Expires 0)
            SipService.fireStateChanged(5, "");
        }
        if (StringUtils.isNotEmpty(userName)) {
            this.service.setUserName(userName);
        }
        if (StringUtils.isNotEmpty(displayName)) {
            this.service.setDisplayName(displayName);
        }
    }
    
    @Override
    public final void onRegExpire() {
        // Expiry triggers reregisterIfNeeded only when the state machine no longer reports
        // registered.
        if (!this.service.registrationStateMachine.isRegistered()) {
            SipService.reregisterIfNeeded();
        }
    }
    
    @Override
    public final void onRegTimeout() {
        SipService.reportStatus("408 Timeout");
    }
    
    @Override
    public final void onRegUnauthorized() {
        // Unauthorized is reported only once the retry count reaches 2, so an earlier challenge is
        // not reported.
        if (this.service.registrationStateMachine.getRetryCount() >= 2) {
            SipService.reportStatus("401 Unauthorized");
        }
    }
    
    /**
     * A retry registers again through the service.
     */
    public final void onRetry() {
        this.service.register();
    }
       
	public final void onFailover() {
	}
	
	public final void onHold() {
	}
	
	public final void onUnhold() {
	}
	
	@Override
	public final void onStartReg() {
	}
	
	@Override
	public final void onConnected() {
	}
	
	public final void onTransportChanged() {
	}
	
	public final void onNetworkLost() {
	}
	
	public final void onNetworkRestored() {
	}

}
