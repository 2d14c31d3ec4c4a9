/*
 * Handles a reconnect notification from the SIP connection by restarting registration on the
 * registration state machine held by SipService. The service is flagged as reconnecting first. The
 * static firstReconnect flag, shared by every instance and cleared on the first call, then picks
 * between queueing the machine in its registering state and moving it to the not-registered state
 * and reporting that change. Any exception, including the one thrown for a missing state machine,
 * is logged and swallowed.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.ConnectionListener;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

public final class ReconnectListener implements ConnectionListener {

    private static final String TAG = "FmcSipConnectionListener";

    //////////////////////
    // FIELDS
    //////////////////////
    
    /** 
     * Set until the first reconnect has been handled. The first reconnect deregisters the
     * current binding; later ones simply re-register.
     */
	public static boolean firstReconnect = true;
    
	@Override
	public void onReconnected() {

        try {
            StringUtils.log(TAG, "Connection has been reconnected, re-register.", LogLevel.DEBUG);
            // Set before the null check, so it stays true even when re-registration is abandoned.
            SipService.getInstance().reconnecting = true;
            
            RegistrationStateMachine regStateMachine = SipService.getInstance().registrationStateMachine;
            if (regStateMachine == null ){
                throw new NullPointerException("regStateMachine is null, cannot continue to re-register!");
            }
            
            if (firstReconnect) {
                firstReconnect = false;
                regStateMachine.retryCount = 0;
                regStateMachine.setState(regStateMachine.registeringState);
                SipService.getInstance().sipStackHelper.queueStateMachine(regStateMachine); // deregister current binding
                
            } else {
                // regState will be REGISTERING
                regStateMachine.setState(regStateMachine.notRegisteredState);
                SipService.getInstance().sipStackHelper.notifyRegStateChange(regStateMachine); // simple re-register
            }
            
        } catch (Exception ex) {

            // log and carry on
            StringUtils.logException(TAG, "Exception while trying to re-register: ", ex);
        }
	}
}
