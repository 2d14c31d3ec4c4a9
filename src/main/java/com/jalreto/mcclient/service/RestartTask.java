/*
 * Timer task that, when run, asks its handler's service to send message code 2. SipServiceHandler
 * handles code 2 as a SIP service restart.
 */
package com.jalreto.mcclient.service;

import java.util.TimerTask;

final class RestartTask extends TimerTask {

    final SipServiceHandler serviceHandler;
    
    RestartTask(SipServiceHandler handler) {
        super();
        this.serviceHandler = handler;
    }

    @Override
    public final void run() {
        this.serviceHandler.service.sendMessage(2);
    }
}
