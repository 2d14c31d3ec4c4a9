// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * Told of each incoming request; it takes the request with {@link SipConnection#acceptAndOpen()}.
 */
public interface SipStackListener {

    void notifyRequest(SipConnection notifier);
}
