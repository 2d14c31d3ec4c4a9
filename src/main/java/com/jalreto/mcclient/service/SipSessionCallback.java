package com.jalreto.mcclient.service;

import com.jalreto.mcclient.sip.RegistrationListener;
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

    @Override
    public final void onRegistrationSuccess() {
    }
    
    @Override
    public final void onRegistrationError(int reason) {
        SipService.reportStatus(Integer.toString(reason));
    }

    @Override
    public final void onRegistrationChanged(String userName, String displayName) {
        // An active session is answered with "200 OK" and a session still registering is retried.
        // In every case only non-empty names replace the current ones.
        if (this.service.sipSession.isSessionActive()) {
            this.service.respond("200 OK");           
        } else if (this.service.sipSession.isRegistering()) {
            this.service.retryRegister();
        }
        if (StringUtils.isNotEmpty(userName)) {
            this.service.setUserName(userName);
        }
        if (StringUtils.isNotEmpty(displayName)) {
            this.service.setDisplayName(displayName);
        }
    }
    
    @Override
    public final void onRegistrationLost() {
        // Re-registration is skipped while a session is active.
        if (!this.service.sipSession.isSessionActive()) {
            SipService.reregisterIfNeeded();
        }
    }
    
    @Override
    public final void onTimeout() {
        SipService.reportStatus("408 Timeout");
    }
    
    @Override
    public final void onUnauthorized() {
        // A 401 is reported only once the retry count has reached 2. Earlier unauthorized
        // responses are not reported.
        if (this.service.sipSession.getRetryCount() >= 2) {
            SipService.reportStatus("401 Unauthorized");
        }
    }
    
    @Override
    public final void onRetry() {
        this.service.retryRegister();
    }
       
    /**
     * The remaining session events are ignored.
     */
    @Override
	public final void onFailover() {
	}
	
	@Override
	public final void onHold() {
	}
	
	@Override
	public final void onUnhold() {
	}
	
	@Override
	public final void onRefresh() {
	}
	
	@Override
	public final void onConnectionChanged() {
	}
	
	@Override
	public final void onTransportChanged() {
	}
	
	@Override
	public final void onNetworkLost() {
	}
	
	@Override
	public final void onNetworkRestored() {
	}

}
