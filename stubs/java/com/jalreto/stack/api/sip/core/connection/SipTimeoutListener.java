// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * Told when a request got no final answer in time.
 */
public interface SipTimeoutListener {

    void notifyTimeout(TimeoutEvent event);
}
