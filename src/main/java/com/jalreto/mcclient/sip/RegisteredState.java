/*
 * Handles registration events once the client holds a successful registration, as one state object
 * that the RegistrationStateMachine passes itself into. Most events are only logged. The events
 * that act do one of three things: start a deregistration, restart registration after expiry, or
 * tear the connection down when the bearer it uses goes away. Each exit writes the machine's
 * shared fields (expires, registerPending, keepAliveInterval, retryCount) around setState and asks
 * the machine's context to disconnect or unregister. Bearer events check the stack's current
 * bearer first, so losing a network the connection is not on changes nothing.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.im.SubscriptionRefresher;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

final class RegisteredState implements RegistrationState {

    @Override
    public final void onRegError2(RegistrationStateMachine context) {
        // Errors arriving after registration succeeded leave the state as it is; only the log
        // records them.
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onRegError()" );
        }
    }

    @Override
    public final void onRegOK2(RegistrationStateMachine registrationStateMachine, int expires) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onRegOK()" );
        }
    }

    @Override
    public final void onConnect2Proxy2(RegistrationStateMachine context, SessionParams sessionParams) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onConnect2Proxy()" );
        }
    }

    @Override
    public final void onStartReg2(RegistrationStateMachine context) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onStartReg()" );
        }
    }

    @Override
    public final void onStartUnreg2(RegistrationStateMachine context) {
        // Both counters are zeroed before the switch, so the deregistration starts with no retries
        // counted and with expires back at 0, as the bearer-loss exits below also leave it.
        context.retryCount = 0;
        context.expires = 0;
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 1, "FmcRegisteredState -> FmcDeRegisteringState (onStartUnreg)" );
        }
        // The state is switched before unregister is called, so any event delivered during or
        // after unregister reaches the deregistering state rather than this one.
        context.setState(context.deregisteringState);
        context.context.unregister(context);
    }

    @Override
    public final void onRegUnauthorized2(RegistrationStateMachine context) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onRegUnauthorized()" );
        }
    }

    @Override
    public final void onRegTimeout2(RegistrationStateMachine registrationStateMachine) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onRegTimeout()" );
        }
    }

    @Override
    public final void onRegExpire2(RegistrationStateMachine context) {
        // registration expired: register again from the failed state
        context.setState(context.failedState);
        // The restart runs with the keep-alive interval reloaded from Settings2, as the bearer-loss
        // exits below do.
        context.keepAliveInterval = Settings2.getWifiConnectThreshold();
        // Called on the machine rather than on this object, after the failed state was made
        // current, so the start-of-registration handling comes from the failed state.
        context.onStartReg();
    }

    @Override
    public final void onConnected2Proxy2(RegistrationStateMachine context) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onConnected2Proxy()" );
        }
    }

    @Override
    public final void onConnection2ProxyFailed2(RegistrationStateMachine context) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onConnection2ProxyFailed()" );
        }
    }

    @Override
    public final void onWLANDisconnected2(RegistrationStateMachine registrationStateMachine) {
        // Acts only when the live connection is on WLAN; a WLAN drop while registered over GPRS is
        // ignored.
        if (registrationStateMachine.sipStack.isUsingWlan()) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 0, "FmcRegisteredState -> FmcNotConnectedState (onWLANDisconnected)" );
            }
            registrationStateMachine.keepAliveInterval = Settings2.getWifiConnectThreshold();
            // Disconnects first, then clears the pending flag, stops the subscription refresher
            // and zeroes expires; it lands in idle without starting a new connection.
            registrationStateMachine.context.disconnect(registrationStateMachine);
            registrationStateMachine.registerPending = false;
            SubscriptionRefresher.stopIfRunning();
            registrationStateMachine.expires = 0;
            registrationStateMachine.setState(registrationStateMachine.idleState);
        }
    }

    @Override
    public final void onWLANConnected2(RegistrationStateMachine context) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 1, "FmcRegisteredState got onWLANConnected()");
        }
        // When the connection already uses WLAN, nothing happens. Otherwise the current connection
        // is dropped and rebuilt with wifi-only params. (The network type is already Wi-Fi when
        // this is called, so the connection's params are what tells.)
        if (context.sipStack.isUsingWlan() == true) {
            // already connected via wifi, ignore
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 0, "already connected via wifi, ignorning onWLANConnected()" );
            }
        }
        else {
            // Disconnect and move to idle first, so that connectAndRegisterVia starts from idle
            // with no connection left open.
            context.context.disconnect(context);
            context.setState(context.idleState);
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "Calling connect and rgstr w/ wifi only params");
            }
            RegistrationStateMachine.connectAndRegisterVia(context, SessionParams.wifiOnly());
        }
    }
    
    @Override
    public final void onDeviceSleeping(RegistrationStateMachine context){
        // Sleep drops the registration only when it is carried over GPRS and the cellular setting
        // is not off; a WLAN registration stays up.
        if ((!Settings2.isCellularOff()) && context.sipStack.isUsingGprs()) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "FmcRegisteredState -> FmcNotConnectedState (onDeviceSleeping)" );
            }
            context.context.disconnect(context);
            context.keepAliveInterval = Settings2.getWifiConnectThreshold(); 
            context.registerPending = false;
            context.expires = 0;
            context.setState(context.idleState);
        }
    }

    @Override
    public final void onGPRSDisconnected(RegistrationStateMachine context) {
        // Same teardown as a WLAN loss, gated on the GPRS bearer; unlike onDeviceSleeping, this
        // path also stops the subscription refresher.
        if (context.sipStack.isUsingGprs()) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log( 1, "FmcRegisteredState -> FmcNotConnectedState (onGPRSDisconnected)");
            }
            context.context.disconnect(context);
            context.keepAliveInterval = Settings2.getWifiConnectThreshold();

            context.registerPending = false;
            SubscriptionRefresher.stopIfRunning();

            context.expires = 0;
            context.setState(context.idleState);
        }
    }

    @Override
    public final void onGPRSConnected2(RegistrationStateMachine registrationStateMachine) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log( 0, "FmcRegisteredState ignoring onGPRSConnected()");
        }
     }

    @Override
    public final String toString() {
        return "Registered";
    }
}
