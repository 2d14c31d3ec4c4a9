package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipTimeoutListener;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;
import com.jalreto.util.StringUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listener for the answers to REGISTER (and de-REGISTER) requests. It turns each answer into the
 * matching event of the registration state machine it is bound to: 200 gives onRegOK, 401 and 407
 * give onRegUnauthorized, other final answers give onRegError and a missing answer gives
 * onRegTimeout. Provisional answers are ignored.
 */
final class RegisterResponseListener implements SipResponseListener, SipTimeoutListener
{
    private RegistrationStateMachine registration;

    private final SipStackHelper helper;

    RegisterResponseListener(RegistrationStateMachine registration, SipStackHelper helper)
    {
        this.registration = registration;
        this.helper = helper;
    }

    public final RegistrationStateMachine getRegistration()
    {
        return registration;
    }

    public final void setRegistration(RegistrationStateMachine registration)
    {
        this.registration = registration;
    }

    @Override
    public final void notifyResponse(SipInvite response)
    {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "FmcRegisterResponseListener notifyResponse() called");
        try
        {
            // A failed receive is only logged; the status code is still read and handled below.
            response.receive();
        } catch (IOException e)
        {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error in notifyResponse calling sipClientConnection.receive: " + e.toString());
        }
        int statusCode = response.getStatusCode();
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "REGISTER response status code: " + statusCode);

        if (statusCode < 200)
        {
            // provisional, the final answer follows
            return;
        }
        if (statusCode == 200)
        {
            String contact = response.getHeader("Contact");
            helper.setServerProtocolVersion(parseVersion(response.getHeader("Server")));
            registration.onRegOK(parseExpires(response.getHeader("Expires"), contact),
                    parseParameter(response.getHeader("To"), "tag"), contact);
        } else if (statusCode == 401 || statusCode == 407)
        {
            registration.onRegUnauthorized();
        } else
        {
            registration.onRegError(statusCode);
        }
    }

    @Override
    public final void notifyTimeout(TimeoutEvent event)
    {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "Timeout waiting for response from SIP REGISTER");
        registration.onRegTimeout();
    }

    /**
     * The binding time granted by the registrar: the Expires header when present, otherwise the
     * expires parameter of the Contact header, otherwise 0.
     */
    private static int parseExpires(String expiresHeader, String contact)
    {
        String value = expiresHeader;
        if (StringUtils.isEmpty(value))
        {
            value = parseParameter(contact, "expires");
        }
        try
        {
            return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * The value of the ;name= parameter of a header, or null.
     */
    private static String parseParameter(String header, String name)
    {
        if (header == null)
        {
            return null;
        }
        Matcher m = Pattern.compile(";\\s*" + name + "\\s*=\\s*\"?([^;,>\\s\"]+)", Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The server's protocol version from its Server header, with the dots of its first dotted
     * version number dropped: "FMC Server 6.0.2" gives 602. -1 when there is none.
     */
    private static int parseVersion(String server)
    {
        if (server == null)
        {
            return -1;
        }
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)+)").matcher(server);
        if (!m.find())
        {
            return -1;
        }
        try
        {
            return Integer.parseInt(m.group(1).replace(".", ""));
        } catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
