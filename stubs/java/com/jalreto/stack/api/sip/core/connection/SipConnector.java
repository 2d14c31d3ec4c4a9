// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.io.IOException;

/**
 * Opens SIP connections from a URI, as the J2ME Connector does:
 * "sip:5060;transport=UDP" (a port) opens a {@link SipConnection} notifier listening there,
 * creating a stack when none is given; "sip:user@host:port" makes a {@link SipInvite} client
 * connection on the given stack.
 */
public final class SipConnector {

    private SipConnector() {
    }

    /**
     * @param params the bearer to use; on this platform the system's routing chooses the
     *            interface, so it does not change what is opened
     * @param connector the stack to open on, or null to create one (notifiers only)
     */
    public static Object open(String uri, SessionParams params, StackConnector connector) throws IOException {
        if (uri == null || !uri.regionMatches(true, 0, "sip:", 0, 4)) {
            throw new SipStackException("not a SIP URI: " + uri);
        }
        String target = uri.substring(4);
        int semicolon = target.indexOf(';');
        String address = semicolon < 0 ? target : target.substring(0, semicolon);
        if (address.length() > 0 && address.matches("[0-9]+")) {
            String transport = "UDP";
            for (String parameter : (semicolon < 0 ? "" : target.substring(semicolon + 1)).split(";")) {
                if (parameter.regionMatches(true, 0, "transport=", 0, 10)) {
                    transport = parameter.substring(10).toUpperCase();
                }
            }
            return (connector != null ? connector : new StackConnector()).open(Integer.parseInt(address), transport);
        }
        if (connector == null) {
            throw new SipStackException("no SIP stack to open " + uri + " on");
        }
        return new SipInvite(connector, uri);
    }
}
