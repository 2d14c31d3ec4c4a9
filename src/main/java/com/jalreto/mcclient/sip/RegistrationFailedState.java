/*
 * Failed-registration state that keeps the inherited not-registered behaviour for every event
 * except expiry. On expiry it tears the connection down, resets keepAliveInterval and
 * registerPending, drops to idle, waits two seconds, then runs a full connect and register.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

final class RegistrationFailedState extends NotRegisteredState {

    @Override
    public final void onRegExpire2(RegistrationStateMachine context) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, getClass().getName() + " onRegExpire(): disconnect and then reconnect and register.");
        }
        context.context.disconnect(context);      
        context.keepAliveInterval = Settings2.getWifiConnectThreshold();
        context.registerPending = false;
        context.setState(context.idleState);
        try {
            // The sleep blocks whichever thread delivered the event; if it throws, the exception
            // is logged and the reconnect still runs.
            Thread.sleep(2000L);
        }
        catch (Exception exception) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 4, getClass().getName() + " onRegExpire(): Exception when waiting for stack to disconnect: " + exception.toString());
            }
        }
        RegistrationStateMachine.connectAndRegister(context);
    }
    
    
    @Override
    public final String toString()
    {
        return "Registration Failed";
    }
}
