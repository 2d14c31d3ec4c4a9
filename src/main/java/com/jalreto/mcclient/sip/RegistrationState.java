/*
 * Declares the events a registration state must handle: registration outcomes, start and stop
 * requests, proxy connection progress, and WLAN, GPRS and sleep changes. Each handler receives the
 * RegistrationStateMachine, so a state object needs no fields of its own. It reads and writes the
 * machine's fields and switches the machine with setState to another state held on it, such as
 * registeredState or failedState.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.SessionParams;

interface RegistrationState
{
    public abstract void onRegError2(RegistrationStateMachine registrationStateMachine);
    /**
     * expires is the server-granted interval; RegisteringState scales it into the re-register
     * delay, while RegisteredState ignores it.
     */
    public abstract void onRegOK2(RegistrationStateMachine registrationStateMachine, int expires);
    public abstract void onConnect2Proxy2(RegistrationStateMachine registrationStateMachine, SessionParams sessionParams);
    public abstract void onStartReg2(RegistrationStateMachine registrationStateMachine);
    public abstract void onStartUnreg2(RegistrationStateMachine registrationStateMachine);

    /**
     * Called when a register is rejected as unauthorized.
     */
    public abstract void onRegUnauthorized2(RegistrationStateMachine registrationStateMachine);
    public abstract void onRegTimeout2(RegistrationStateMachine registrationStateMachine);
    public abstract void onRegExpire2(RegistrationStateMachine registrationStateMachine);
    public abstract void onConnected2Proxy2(RegistrationStateMachine registrationStateMachine);
    public abstract void onConnection2ProxyFailed2(RegistrationStateMachine registrationStateMachine);
    public abstract void onWLANDisconnected2(RegistrationStateMachine registrationStateMachine);
    public abstract void onWLANConnected2(RegistrationStateMachine registrationStateMachine);
    public abstract void onDeviceSleeping(RegistrationStateMachine registrationStateMachine);
    public abstract void onGPRSDisconnected(RegistrationStateMachine registrationStateMachine);
    public abstract void onGPRSConnected2(RegistrationStateMachine registrationStateMachine);
}
