// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * Told of each answer to a request. The answer is read from the connection (status code,
 * headers, content); {@link SipInvite#receive()} takes it.
 */
public interface SipResponseListener {

    void notifyResponse(SipInvite response);
}
