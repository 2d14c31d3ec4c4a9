package com.jalreto.mcclient.sip;

/**
 * Receives the outcome of the registration events that RegistrationStateMachine passes on to its
 * listeners. The state machine calls these after its current state has handled the event, while
 * it still holds its own lock.
 */
public abstract class RegistrationListener
{
    /**
     * The REGISTER was answered with 200.
     *
     * @param remoteTag the tag the registrar put in the To header
     * @param contact the Contact binding the registrar returned
     */
    public abstract void onRegOK(String remoteTag, String contact);

    /**
     * The REGISTER failed.
     *
     * @param reason the SIP status code of the answer, or -1 when nothing could be sent
     */
    public abstract void onRegError(int reason);

    /**
     * No final answer came for the REGISTER.
     */
    public abstract void onRegTimeout();

    /**
     * The registration binding has expired.
     */
    public abstract void onRegExpire();

    /**
     * The registrar answered 401 or 407.
     */
    public abstract void onRegUnauthorized();

    /**
     * A registration was started.
     */
    public abstract void onStartReg();

    /**
     * The connection to the proxy is open.
     */
    public abstract void onConnected();
}
