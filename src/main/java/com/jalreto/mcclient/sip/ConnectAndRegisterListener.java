package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Added by RegistrationStateMachine.connectAndRegisterVia before it connects: once the connection
 * to the proxy is open it starts the registration, and then removes itself, so each connect
 * registers once.
 */
final class ConnectAndRegisterListener extends RegistrationListener
{
    private final RegistrationStateMachine stateMachine;

    ConnectAndRegisterListener(RegistrationStateMachine stateMachine)
    {
        this.stateMachine = stateMachine;
    }

    @Override
    public final void onConnected()
    {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "ConnectAndRegisterListener: connected to proxy, starting registration");
        // Removed first, so the registration started here is not started again by a later
        // connect of the same machine.
        stateMachine.removeListener(this);
        stateMachine.onStartReg();
    }

    @Override
    public final void onRegOK(String remoteTag, String contact)
    {
    }

    @Override
    public final void onRegError(int reason)
    {
    }

    @Override
    public final void onRegTimeout()
    {
    }

    @Override
    public final void onRegExpire()
    {
    }

    @Override
    public final void onRegUnauthorized()
    {
    }

    @Override
    public final void onStartReg()
    {
    }
}
