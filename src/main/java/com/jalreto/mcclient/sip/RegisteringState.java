/*
 * Handles registration events while a REGISTER is outstanding and decides where the machine goes
 * on the server's answer or on a bearer change. A success moves to the registered state and hands
 * a re-register interval to setNetMode. An error, a timeout or a second unauthorized reply moves
 * to the failed state and clears registerPending. Losing the bearer in use, or the device sleeping
 * on GPRS, disconnects and drops to idle. A newly available WLAN, or GPRS under some cellular
 * settings, aborts the attempt and reconnects over that bearer only.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

final class RegisteringState implements RegistrationState
{
    @Override
    public final void onRegError2(RegistrationStateMachine context) {
        // re-register after 300 seconds
        context.registerPending = false;
        // The failed state is already current when notifyRegStateChange runs, so the notification
        // is made with that state in place.
        context.setState(context.failedState);
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 1, "OnRegError: register will expire in " + Settings2.getRegisterRetryInterval() +" s");
        }
        Settings2.getRegisterRetryInterval();
        // The delay handed to setNetMode is the fixed 300, set before notifyRegStateChange.
        RegistrationStateMachine.setNetMode(300);
        context.context.notifyRegStateChange(context);
    }

    @Override
    public final void onRegOK2(RegistrationStateMachine context, int expires)
    {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 1, "FmcRegisteringState -> FmcRegisteredState (onRegOK), expires in: " + expires );
        }
        // The machine's expires is incremented here rather than set from the server value; the
        // server value feeds only the re-register interval computed below.
        context.setState(context.registeredState);
        context.expires++;  
        // calculate re-register factor
        int reRegExpires = (int)(expires * Settings2.getDefaultSampleRatio());      
        Settings2.getDefaultTimeout();
        
        // make sure the re-register is at least 60 seconds away
        reRegExpires = Math.max(reRegExpires, 60);  

        // re-register only for a non-negative interval
        if (reRegExpires >= 0)  
        {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "register will expire in " + reRegExpires + " s" );
            }
            // Worked example: expires 3600 with a sample ratio of 0.8 gives 2880, which is above
            // the 60 floor. Expires 60 with a ratio of 0.5 gives 30, which is raised to 60. The
            // int cast truncates, so 55 times 0.9 = 49.5 becomes 49 before the floor applies.
            // setNetMode gets the interval before listeners are notified.
            RegistrationStateMachine.setNetMode(reRegExpires);
            context.context.notifyRegStateChange(context);
        }
    }

    @Override
    public final void onConnect2Proxy2(RegistrationStateMachine context, SessionParams sessionParams)
    {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteringState ignoring onConnect2Proxy()" );
        }
    }

    @Override
    public final void onStartReg2(RegistrationStateMachine context)
    {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteringState ignoring onStartReg()" );
        }
    }

    @Override
    public final void onStartUnreg2(RegistrationStateMachine context)
    {
        if (DebugFlags.enabled) {
            // Unregister requests are dropped, not queued, while registering, so a deregistration
            // must be requested again once the attempt has settled.
            StringUtils.getLogger().log( 0, "FmcRegisteringState: ignoring onStartUnreg() because in the process of registering " );
        }
    }

    @Override
    public final void onRegUnauthorized2(RegistrationStateMachine context)
    {
        // give up after the second unauthorized response
        context.retryCount++;
        // Counting from 0, the first unauthorized reply leaves retryCount at 1 and the state
        // unchanged, and the second reaches 2 and moves to failed. Unlike error and timeout, this
        // path calls neither setNetMode nor notifyRegStateChange.
        if (context.retryCount >= 2)
        {
            context.registerPending = false;
            context.setState(context.failedState);
        }
    }

    @Override
    public final void onRegTimeout2(RegistrationStateMachine registrationStateMachine) {
        // Registration failed timeout
        // re-register after 300 seconds
        registrationStateMachine.registerPending = false;
        // Takes the same path as onRegError2: clear pending, move to failed, pass 300 to
        // setNetMode, then notify.
        registrationStateMachine.setState(registrationStateMachine.failedState);
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 1, "OnRegTimeout: register will expire in " + Settings2.getRegisterRetryInterval() +" s");
        }       
        Settings2.getRegisterRetryInterval();
        RegistrationStateMachine.setNetMode(300);
        registrationStateMachine.context.notifyRegStateChange(registrationStateMachine);
    }

    @Override
    public final void onRegExpire2(RegistrationStateMachine context)
    {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteringState ignoring onRegExpire()" );
        }
    }

    @Override
    public final void onConnected2Proxy2(RegistrationStateMachine context)
    {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteringState ignoring onConnected2Proxy()" );
        }
    }

    @Override
    public final void onConnection2ProxyFailed2(RegistrationStateMachine context)
    {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteringState ignoring onConnection2ProxyFailed()" );
        }
    }

    @Override
    public final void onWLANDisconnected2(RegistrationStateMachine registrationStateMachine) {
        // Acts only if the attempt runs over WLAN. It resets keepAliveInterval, clears
        // registerPending and waits in idle without reconnecting.
        if (registrationStateMachine.sipStack.isUsingWlan()) {
            registrationStateMachine.context.disconnect(registrationStateMachine);
            registrationStateMachine.keepAliveInterval = Settings2.getWifiConnectThreshold();
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "FmcRegisteringState -> FmcNotConnectedState (onWLANDisconnected)" );
            }
            registrationStateMachine.registerPending = false;
            registrationStateMachine.setState(registrationStateMachine.idleState);
        }
    }

    @Override
    public final void onWLANConnected2(RegistrationStateMachine context) {
        Settings2.getCellularSetting();
        // All four listed cellular settings lead to the same abort, and there is no bearer check,
        // so an attempt already on WLAN is restarted too. Any other setting only logs at level 3
        // and leaves the attempt running.
        if (Settings2.isCellularOff() || Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork() || Settings2.isCellularMinimal()) {
            // Abort the current registration attempt.
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "Aborting registration attempt and trying brand new wifi connection" );
            }
            // disconnect first
            context.context.disconnect(context);
            context.keepAliveInterval = Settings2.getWifiConnectThreshold();

            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "FmcRegisteringState -> FmcNotConnectedState (onWLANConnected)" );
            }
            // Idle is set before connectAndRegisterVia, so the new wifi-only attempt starts from
            // idle.
            context.setState(context.idleState);
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "Calling connect and rgstr w/ wifi only params");
            }
            RegistrationStateMachine.connectAndRegisterVia(context, SessionParams.wifiOnly());
        }
        else {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 3, "FmcSettings dual mode net settings did not match one of the expected values" );
            }
        }
    }
    
    @Override
    public final void onDeviceSleeping(RegistrationStateMachine context){
        
        // Same gate as in the registered state, but here expires is left untouched.
        if ((!Settings2.isCellularOff()) && context.sipStack.isUsingGprs()) {
            context.keepAliveInterval = Settings2.getWifiConnectThreshold();
            context.context.disconnect(context);
            context.registerPending = false;
            context.setState(context.idleState);
        }
    }

    @Override
    public final void onGPRSDisconnected(RegistrationStateMachine context)
    {
        // Only the loss of the bearer the attempt is using matters; losing GPRS while on WLAN is
        // ignored.
        if (context.sipStack.isUsingGprs()) {
            context.keepAliveInterval = Settings2.getWifiConnectThreshold();
            context.context.disconnect(context);
            context.registerPending = false;
            context.setState(context.idleState);
        }
    }

    @Override
    public final void onGPRSConnected2(RegistrationStateMachine context)
    {
        // abort the current registration attempt and reconnect via GPRS
        
        if (!(Settings2.isCellularOff() || Settings2.isCellularMinimal())){
            Settings2.getCellularSetting();
            // Reached only when cellular is neither off nor minimal, so only the dynamic and
            // local-network settings reconnect, and only when the current attempt is itself on
            // GPRS. Any other setting logs at level 3.
            if (Settings2.isCellularDynamic() || Settings2.isCellularLocalNetwork()) {
                    if (context.sipStack.isUsingGprs()) {
                        if (DebugFlags.enabled) {
                            StringUtils.getLogger().log( 1, "Aborting gprs registration attempt and trying brand new gprs connection" );
                            }
                            context.context.disconnect(context);

                            context.keepAliveInterval = Settings2.getWifiConnectThreshold();

                            context.setState(context.idleState);
                            if (DebugFlags.enabled) {
                                StringUtils.getLogger().log( 1, "Calling connect and rgstr w/ GPRS only params");
                            }
                            // Restarts from idle with GPRS-only params, in the same order as the
                            // WLAN case.
                            RegistrationStateMachine.connectAndRegisterVia(context, SessionParams.gprsOnly());
                    }
            }
            else {
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log( 3, "FmcSettings dual mode net settings did not match one of the expected values" );
                    }
            }
        }
    }
    
    
    @Override
    public final String toString() {
        return "Registering";
    }
}
