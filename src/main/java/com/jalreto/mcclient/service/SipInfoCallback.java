package com.jalreto.mcclient.service;

import com.jalreto.mcclient.sip.ResponseListener;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;

/**
 * Handles responses to in-call requests. The request method is NOTIFY if the
 * SIP caller supports it, INFO otherwise.
 */
class SipInfoCallback extends ResponseListener {
    
    /**
     * The method is chosen from the shared instance's sipCaller, not from the service passed in,
     * so that caller must exist before construction.
     */
    public SipInfoCallback(SipService service) {
        super(SipService.getInstance().sipStackHelper.isNewVersion() ? "NOTIFY" : "INFO");
        this.service = service;
    }
    
    /**
     * Creates a listener for the given request method.
     * 
     * @param method - the current request method.
     */
    public SipInfoCallback(SipService service, String method) {
        super(method);
        this.service = service;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        SipService.getInstance().notifySuccess(); 
    }
    
    @Override
    public void onUnexpectedResponse(int statusCode) {
        super.onUnexpectedResponse(statusCode);
        SipService.getInstance().notifyFailure(); 
    }
    
    @Override
    public void notifyTimeout(TimeoutEvent response) {
        // Any message passed here is also treated as a failure.
        super.notifyTimeout(response);
        SipService.getInstance().notifyFailure(); 
    }

    /** The SipService this listener belongs to. */
    final SipService service;
}
